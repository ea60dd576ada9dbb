/*
 * Runs an Android started service that attaches to the engine's Bluetooth connection and runs a
 * ConnectionWorker on its channel. onCreate keeps the application only if it is a
 * TCBaseApplication, then calls initialize. initialize reuses the worker already registered with
 * the engine's Bluetooth object, or creates and registers one, then starts it and publishes the
 * service in the static instance. onStartCommand calls initialize again and then calls the empty
 * onReady or onUnavailable hook. onDestroy stops the worker and clears instance.
 */
package net.garvilia.tyche.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.engine.base.connection.ConnectionWorker;
import app.core.Engine;

import net.garvilia.tyche.core.TCBaseApplication;

public class TCBTConnectionService extends Service
{
    /**
     * Set only at the end of a successful initialize and cleared in onDestroy, so getInstance
     * returns null before then and after destruction.
     */
    public static TCBTConnectionService instance;

	public static TCBTConnectionService getInstance()
	{
		return instance;
	}

	public static final String THREAD_NAME = "BT2PTP_Serv";

	public Engine			connection = null;
	public TCBaseApplication		app = null;

    public ConnectionWorker worker = null;

	@Override
    public IBinder onBind(final Intent intent)
	{
        return null;
    }

    public boolean initialize()
	{
        // After a successful onCreate this returns at once, so the worker is not started a second
        // time by onStartCommand.
        if(instance != null) 							return true;
        if(connection != null)                          return true;
        else if(app == null)							return false;
        
        connection = app.getEngine();
        
        // A missing engine, connection manager or Bluetooth object makes the service unavailable;
        // connection is reset to null so a later call retries the whole chain.
        if(connection == null || connection.getConnectionManager() == null || connection.getConnectionManager().getBluetooth() == null)
        {
        		connection = null;
        		return false;
        }
        else
        {
                // A worker created here is stored back with setWorker, so later initializations
                // find and reuse it instead of making a second one.
                if(connection.getConnectionManager().getBluetooth().getWorker() != null)
                {
                        worker = app.getEngine().getConnectionManager().getBluetooth().getWorker();
                }
                else
                {
                        worker = new ConnectionWorker(connection, connection.getConnectionManager().getBluetooth().getChannel());
                        connection.getConnectionManager().getBluetooth().setWorker(worker);
                }

                worker.start();
                instance = this;

                return true;
        }
    }

	@Override
	public void onCreate()
	{
		super.onCreate();

		if(TCBaseApplication.class.isInstance(this.getApplication()))
		{
			app = (TCBaseApplication) this.getApplication();
		}
		else
		{
			app = null;
		}

        initialize();
	}

	@Override
	public void onDestroy()
	{
        if(worker != null)
        {
                worker.stop();
        }

		instance = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int id)
	{
		super.onStartCommand(intent, flags, id);

		// A failed initialize in onCreate, for example with no TCBaseApplication, is retried on
		// each start request.
		if(initialize())
		{
			onReady();
		}
		else
		{
			onUnavailable();
		}

		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	public void report(final String str)
	{
	}

	public void onUnavailable()
	{
	}

	public void onReady()
	{
	}
}
