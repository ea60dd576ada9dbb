/*
 * Wraps Android Wi-Fi Direct for the engine: start or startWithListener fetches the system
 * WifiP2pManager, opens a Channel and registers a WifiP2pReceiver for four P2P broadcast actions.
 * The receiver turns peer and connection broadcasts into requestPeers and requestConnectionInfo
 * calls, whose answers come back to this object as onPeersAvailable and onConnectionInfoAvailable;
 * these fill peers and connectionInfo and notify the WifiListener. connectToPeer picks a peer by
 * index, records it as connectingDevice and starts a push-button connection, and cancelConnection
 * uses that device's status to choose between leaving the group and cancelling. The ready flag
 * makes start a no-op once it has succeeded; setReady(false) lets it set everything up again.
 */
package app.connection;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;

import app.core.Engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own ChannelListener, PeerListListener and ConnectionInfoListener, so channel
 * loss, peer lists and connection info all arrive here; the NewApi lint check is suppressed for
 * the whole class.
 */
@SuppressLint("NewApi")
public class WifiDirectManager extends EngineComponent implements
		ChannelListener, PeerListListener, ConnectionInfoListener {

	/**
	 * Stays null until a start call succeeds, and is set back to null when the channel cannot be
	 * opened or re-opened; the receiver ignores peer and connection broadcasts while it is null.
	 */
	public WifiP2pManager manager = null;
	public Channel channel = null;
	/**
	 * Set only after manager and channel both exist; while true, both start methods return at once
	 * without touching listener or receivers.
	 */
	public boolean ready = false;
	/**
	 * Marks that onChannelDisconnected has already spent its single re-initialise; both start
	 * methods clear it.
	 */
	public boolean reconnecting;
	/**
	 * Request code handed to Activity.requestPermissions, so the activity's result callback can
	 * match the answer to this request.
	 */
	public static final int PERMISSIONS_REQUEST = 9312;
	/**
	 * Filled with the four P2P actions by whichever start call runs first; the countActions check
	 * keeps later starts from adding them twice.
	 */
	public final IntentFilter intentFilter = new IntentFilter();
	public BroadcastReceiver receiver = null;
	/**
	 * Holds the devices from the latest onPeersAvailable in the order the framework gave them; the
	 * index-based getters and connectToPeer all read this order.
	 */
	public List<WifiP2pDevice> peers = null;
	/**
	 * Set by connectToDevice and cleared by removeGroup; its status decides what cancelConnection
	 * does.
	 */
	public WifiP2pDevice connectingDevice = null;
	public WifiP2pDevice thisDevice = null;
	/**
	 * Assigned only in onConnectionInfoAvailable and never reset to null here, so isGroupFormed
	 * and getGroupRole reflect the last info reported.
	 */
	public WifiP2pInfo connectionInfo = null;
	/**
	 * While null, every callback to the game is skipped; start sets it to null, startWithListener
	 * requires one.
	 */
	public WifiListener listener = null;

	public WifiDirectManager(Engine engine) {
		super(engine);
		// Created here so peer lookups and getPeerCount work before start.
		peers = new ArrayList<WifiP2pDevice>();
	}

	/**
	 * Only the upper bound is checked: an index past the end gives a single-space string, while a
	 * negative index makes List.get throw.
	 */
	public String getPeerAddress(int ipeer) {
		if (ipeer >= this.peers.size()) {
			return new String(" ");
		}
		return this.peers.get(ipeer).deviceAddress;
	}

	public WifiP2pDevice getPeer(int ipeer) {
		if (ipeer >= this.peers.size()) {
			return null;
		}

		return this.peers.get(ipeer);
	}

	public String getPeerName(int ipeer) {
		if (ipeer >= this.peers.size()) {
			return new String(" ");
		}
		return this.peers.get(ipeer).deviceName;
	}

	/**
	 * Gets manager and channel through owner, but reads listener and thisDevice straight from the
	 * enclosing instance.
	 */
	public class WifiP2pReceiver extends BroadcastReceiver {
		public WifiDirectManager owner = null;

		public WifiP2pReceiver(WifiDirectManager owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				// Determine if Wifi P2P mode is enabled or not, alert
				// the listener.
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE,
						0);
				// Any state other than the two constants, including the 0 used when the extra is
				// missing, notifies nothing.
				if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
					if (listener != null) {
						listener.onWifiDisabled();
					}
				} else if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
					if (listener != null) {
						listener.onWifiEnabled();
					}
				}
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION
					.equals(action)) {
				// Request available peers from the wifi p2p manager. This is an
				// asynchronous call and the calling activity is notified with a
				// callback on PeerListListener.onPeersAvailable()
				if (owner.getManager() == null) {
					return;
				}
				// The list arrives asynchronously in onPeersAvailable on owner.
				owner.getManager().requestPeers(owner.getChannel(), owner);
			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION
					.equals(action)) {
				if (owner.getManager() == null) {
					return;
				}

				NetworkInfo networkInfo = (NetworkInfo) intent
						.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

				// Connected means a group exists; the group owner's address comes later through
				// onConnectionInfoAvailable.
				if (networkInfo.isConnected()) {
					// we are connected with the other device, request
					// connection
					// info to find group owner IP

					owner.getManager().requestConnectionInfo(owner.getChannel(),
							owner);
				} else {
					// It's a disconnect
					owner.clearPeers();
					// Peers are already cleared here, so the listener sees a count of 0.
					if (listener != null) {
						listener.onWifiDisconnected();
					}
				}
			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
					.equals(action)) {
				// Replaced on each broadcast; the thisDevice getters fall back to a single space
				// until the first one arrives.
				thisDevice = (WifiP2pDevice) intent
						.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				if (listener != null) {
					listener.onPeerFound();
				}
			}
		}
	}

	/**
	 * @return the connectionInfo
	 */
	public WifiP2pInfo getConnectionInfo() {
		return connectionInfo;
	}

	/**
	 * @return the connectingDevice
	 */
	public WifiP2pDevice getConnectingDevice() {
		return connectingDevice;
	}

	public String getConnectingDeviceName() {
		if (connectingDevice == null) {
			return new String("");
		} else {
			return connectingDevice.deviceName;
		}
	}

	/**
	 * Gives "" both before any info and when this device owns the group; only a client gets the
	 * owner's IP text.
	 */
	public String getGroupOwnerAddress() {
		if (connectionInfo == null) {
			return new String("");
		} else if (connectionInfo.isGroupOwner) {
			return new String("");
		} else {
			return connectionInfo.groupOwnerAddress.getHostAddress();
		}
	}

	/**
	 * @return the thisDevice
	 */
	public WifiP2pDevice getThisDevice() {
		return thisDevice;
	}

	public String getThisDeviceAddress() {
		if (thisDevice == null) {
			return new String(" ");
		} else {
			return thisDevice.deviceAddress;
		}
	}

	public String getThisDeviceName() {
		if (thisDevice == null) {
			return new String(" ");
		} else {
			return thisDevice.deviceName;
		}
	}

	/**
	 * @return the channel
	 */
	public Channel getChannel() {
		return channel;
	}

	public int getPeerCount() {
		return peers.size();
	}

	/**
	 * Only one re-initialise is tried. A second disconnect before start resets the flag, drops the
	 * manager and marks the component not ready. The new channel from initialize replaces the old one.
	 */
	@Override
	public void onChannelDisconnected() {
		// we will try once more
		if (manager != null && !reconnecting && engine != null
				&& engine.getContext() != null) {
			// Set before initialize, so a second disconnect with no start in between takes the
			// else branch.
			reconnecting = true;
			channel = manager.initialize(engine.getContext(),
					engine.getContext().getMainLooper(), this);
		} else {
			reconnecting = false;
			manager = null;
			setReady(false);
		}
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		connectionInfo = info;

		if (listener != null) {
			listener.onWifiConnected();
		}
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peerList) {
		// Contents are replaced in place, so code holding this list keeps seeing the current
		// peers.
		peers.clear();
		peers.addAll(peerList.getDeviceList());

		if (listener != null) {
			listener.onPeerChanged();
		}
	}

	/**
	 * @return the manager
	 */
	public WifiP2pManager getManager() {
		return manager;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean hasConnectingDevice() {
		return (connectingDevice != null);
	}

	public boolean isGroupFormed() {
		if (connectionInfo == null) {
			return false;
		} else {
			return connectionInfo.groupFormed;
		}
	}

	/**
	 * @return the role (-1 no group, 1 group owner, 0 group client)
	 */
	public int getGroupRole() {
		if (connectionInfo == null) {
			return -1;
		} else if (!connectionInfo.groupFormed) {
			return -1;
		} else if (connectionInfo.isGroupOwner) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The register and unregister pair sits beside the start and release paths; registering does
	 * nothing while a receiver exists, and it uses intentFilter, which stays empty until a start
	 * call fills it.
	 */
	public void unregisterReceiver2() {
		if (receiver != null) {
			engine.getContext().unregisterReceiver(receiver);
		}
		receiver = null;
	}

	public void registerReceiver2() {
		if (receiver == null) {
			receiver = new WifiP2pReceiver(this);
			engine.getContext().registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * From Android 13 on, the peer search and the game's notification are runtime permissions
	 * (before it, the search needs the location one): asks the player for them while any is not
	 * granted.
	 * @return true when all are granted, false when they were asked for.
	 */
	public boolean requestPermissions() {
		// Picks the permission set by SDK level; the array is built fresh on each call.
		String[] needed = Build.VERSION.SDK_INT >= 33
				? new String[] { Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.POST_NOTIFICATIONS }
				: new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
		for (String permission : needed) {
			// Below SDK 23 no runtime check runs and the method returns true. The first missing
			// permission asks for the whole set once; false is returned even when the context is
			// not an Activity and no prompt is shown.
			if (Build.VERSION.SDK_INT >= 23 && engine.getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				if (engine.getContext() instanceof Activity) {
					((Activity) engine.getContext()).requestPermissions(needed, PERMISSIONS_REQUEST);
				}
				return false;
			}
		}
		return true;
	}

	public void discoverPeers() {
		if (manager != null && channel != null) {
			// Success needs no action because found peers arrive through the PEERS_CHANGED
			// broadcast; a failed start is reported as onScanFinished.
			manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {

				@Override
				public void onSuccess() {

				}

				@Override
				public void onFailure(int reasonCode) {
					if (listener != null) {
						listener.onScanFinished();
					}
				}
			});
		}

	}

	/**
	 * Unlike startWithListener, this always fetches a fresh manager and channel, clears the
	 * listener and starts no peer search.
	 */
	public boolean start() {
		if (ready) {
			return true;
		} else {
			reconnecting = false;
			listener = null;

			manager = (WifiP2pManager) engine.getContext()
					.getSystemService(Context.WIFI_P2P_SERVICE);
			if (manager == null) {
				return false;
			}

			channel = manager.initialize(engine.getContext(), engine
					.getContext().getMainLooper(), this);
			if (channel == null) {
				manager = null;
				return false;
			}

			// Set before the receiver is registered, so broadcasts arriving after registration see
			// a ready component.
			ready = true;

			if (intentFilter.countActions() == 0) {
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
			}

			if (receiver == null) {
				receiver = new WifiP2pReceiver(this);
				engine.getContext().registerReceiver(receiver, intentFilter);
			}

			return true;
		}
	}

	/**
	 * engine is cleared here, and start and the receiver methods call engine.getContext(), so this
	 * must be the last call.
	 */
	public void release() {
		if (receiver != null) {
			engine.getContext().unregisterReceiver(receiver);
		}
		receiver = null;
		engine = null;
	}

	/**
	 * A null listener is refused before anything changes. An existing manager and channel are
	 * reused, so after setReady(false) this resumes on the old channel.
	 */
	public boolean startWithListener(WifiListener listener) {
		if (this.ready) {
			return true;
		} else {
			if (listener == null) {
				return false;
			}
			reconnecting = false;
			this.listener = listener;
			if (manager == null) {
				manager = (WifiP2pManager) engine.getContext()
						.getSystemService(Context.WIFI_P2P_SERVICE);
				if (manager == null) {
					return false;
				}
			}
			if (channel == null) {
				channel = manager.initialize(engine.getContext(), engine
						.getContext().getMainLooper(), this);
			}

			if (channel == null) {
				manager = null;
				return false;
			}

			ready = true;

			if (intentFilter.countActions() == 0) {
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
				intentFilter
						.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
			}

			if (receiver == null) {
				receiver = new WifiP2pReceiver(this);
				engine.getContext().registerReceiver(receiver, intentFilter);
			}

			// The peer list fills from this search (PEERS_CHANGED).
			discoverPeers();
			return true;
		}
	}

	public void clearPeers() {
		peers.clear();
	}

	/**
	 * Leaves the group when connected, otherwise cancels a pending connection.
	 */
	public void cancelConnection() {
		// When no device is recorded, it falls back to leaving the group. A CONNECTED device
		// leaves the group, AVAILABLE or INVITED cancels the pending connect without a callback,
		// and any other status does nothing.
		if (manager != null) {
			if (connectingDevice == null) {
				removeGroup();
				return;
			}
			int status = connectingDevice.status;
			if (status == WifiP2pDevice.CONNECTED) {
				removeGroup();
			} else if (status == WifiP2pDevice.AVAILABLE
					|| status == WifiP2pDevice.INVITED) {
				manager.cancelConnect(channel, null);
			}
		}
	}

	public void removeGroup() {
		if (manager == null) {
			return;
		}
		// Either outcome marks the component not ready, so the next start sets everything up
		// again.
		manager.removeGroup(channel, new WifiP2pManager.ActionListener() {

			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onWifiDisconnected();
				}
				setReady(false);
			}

			@Override
			public void onFailure(int reason) {
				setReady(false);
			}
		});
		// Cleared as soon as the request is sent, before the result arrives.
		connectingDevice = null;
	}

	@Override
	public boolean isSupported() {
		return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Only the upper bound is checked here; getPeer handles the same bound.
	 */
	public void connectToPeer(int ipeer) {
		if (ipeer >= getPeerCount()) {
			return;
		}
		connectToDevice(getPeer(ipeer));
	}

	public void connectToDevice(WifiP2pDevice device) {
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = device.deviceAddress;
		// Push-button WPS, so neither side has to enter a PIN.
		config.wps.setup = WpsInfo.PBC;
		connectingDevice = device;
		connect(config);
	}

	public void connect(WifiP2pConfig config) {
		// Uses manager and channel directly, so a start call must have succeeded first. onSuccess
		// only means the request was accepted and is reported as onScanStarted; the actual link
		// comes through the CONNECTION_CHANGED broadcast.
		manager.connect(channel, config, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onScanStarted();
				}
			}

			@Override
			public void onFailure(int reason) {
				if (listener != null) {
					listener.onPeerLost();
				}
			}
		});
	}
}
