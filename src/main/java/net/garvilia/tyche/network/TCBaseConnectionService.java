package net.garvilia.tyche.network;

import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The Wi-Fi game link: a TCP server (group owner) or client (the other peer) on one port. The
 * handler thread of the base service takes the commands SocketModule posts: 1001 start the
 * server (arg1 = port), 1002 connect to the address in obj (arg1 = port), 1005 send the JSON
 * text in obj. One line per message; every line read is decoded and handed to
 * onMessageReceived on the reader thread.
 */
public class TCBaseConnectionService extends TCBaseBTConnectionService
{
	public static final int MSG_SERVER_START = 1001;
	public static final int MSG_CLIENT_CONNECT = 1002;
	public static final int MSG_PUSH_OUT = 1005;
	public static final int DEFAULT_PORT = 6666;
	/** The client tries this often, a second apart, since the owner may not listen yet. */
	public static final int CONNECT_ATTEMPTS = 5;
	public static final int CONNECT_TIMEOUT = 5000;
	public static final String READER_NAME = "TCPTP_Reader";

	public int port = DEFAULT_PORT;
	public ServerSocket server = null;
	public Socket socket = null;
	public OutputStream out = null;
	public Thread reader = null;

	public static TCBaseConnectionService getInstance()
	{
		return (instance instanceof TCBaseConnectionService) ? (TCBaseConnectionService) instance : null;
	}

	@Override
	public boolean onMessage(Message msg)
	{
		if(msg.arg1 > 0) port = msg.arg1;

		switch(msg.what)
		{
			case MSG_SERVER_START:
				return startServer();
			case MSG_CLIENT_CONNECT:
				return connectTo((String) msg.obj);
			case MSG_PUSH_OUT:
				return pushOut((String) msg.obj);
			default:
				return true;
		}
	}

	/**
	 * Listens on the port and serves the first peer that connects.
	 */
	public boolean startServer()
	{
		closeLink();
		try
		{
			server = new ServerSocket(port);
		}
		catch(IOException x)
		{
			return false;
		}

		final ServerSocket listening = server;
		startReader(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Socket s = listening.accept();
					listening.close();
					serve(s);
				}
				catch(IOException x)
				{
				}
			}
		});
		return true;
	}

	/**
	 * Connects to the group owner's address and serves the link.
	 */
	public boolean connectTo(final String address)
	{
		if(reader != null) reader.interrupt();
		closeLink();
		startReader(new Runnable()
		{
			@Override
			public void run()
			{
				for(int i = 0; i < CONNECT_ATTEMPTS; i++)
				{
					Socket s = new Socket();
					try
					{
						s.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
						serve(s);
						return;
					}
					catch(IOException x)
					{
						try { s.close(); } catch(IOException y) { }
					}
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException x)
					{
						return;
					}
				}
			}
		});
		return true;
	}

	/**
	 * Writes one JSON text as a line to the peer.
	 */
	public synchronized boolean pushOut(final String data)
	{
		if(out == null || data == null) return false;
		try
		{
			out.write((data + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		}
		catch(IOException x)
		{
			return false;
		}
	}

	public synchronized void startReader(final Runnable body)
	{
		reader = new Thread(body, READER_NAME);
		reader.start();
	}

	/**
	 * Reads the peer's lines until the link closes.
	 */
	public void serve(final Socket s) throws IOException
	{
		synchronized(this)
		{
			if(reader != Thread.currentThread())
			{
				s.close();
				return;
			}
			socket = s;
			out = s.getOutputStream();
		}
		try
		{
			final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while((line = in.readLine()) != null)
			{
				final TCBaseNetworkMessage message = TCBaseNetworkMessage.fromString(line);
				if(message != null) onMessageReceived(message);
			}
		}
		finally
		{
			synchronized(this)
			{
				if(socket == s) closeLink();
				else try { s.close(); } catch(IOException x) { }
			}
		}
	}

	public synchronized void closeLink()
	{
		try { if(server != null) server.close(); } catch(IOException x) { }
		try { if(socket != null) socket.close(); } catch(IOException x) { }
		server = null;
		socket = null;
		out = null;
	}

	/**
	 * Called on the reader thread for each message from the peer.
	 */
	public void onMessageReceived(final TCBaseNetworkMessage message)
	{
	}

	@Override
	public void onDestroy()
	{
		closeLink();
		if(looperThread != null) looperThread.stop();
		if(instance == this) instance = null;
		super.onDestroy();
	}
}
