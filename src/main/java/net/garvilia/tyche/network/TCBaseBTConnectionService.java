/*
 * Runs an Android started service that owns a background HandlerThread, with a DispatchHandler
 * bound to that thread's looper. Messages sent through getHandler are therefore handled off the
 * main thread by onMessage, which subclasses override. onCreate keeps the application if it is a
 * TCBaseApplication and calls initialize. initialize builds the thread and handler once and
 * publishes the service through the volatile instance. onStartCommand repeats initialize and then
 * calls onReady or onUnavailable.
 */
package net.garvilia.tyche.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import net.garvilia.tyche.core.TCBaseApplication;

public class TCBaseBTConnectionService extends Service
{
    // Volatile: SocketModule's threads spin until the started service sets it.
    public static volatile TCBaseBTConnectionService instance;
    public static TCBaseBTConnectionService getInstance() { return instance; }
    public static final String THREAD_NAME = "BTPTP_Serv";
    public TCBaseApplication app = null;

    /**
     * Returns null until initialize has succeeded.
     */
    public Handler getHandler() { return handler; }

    public LooperThread looperThread;

    /**
     * The handler field doubles as the stopped flag: stop nulls it, so repeated stop or finalize
     * calls do nothing and getLooper then returns null.
     */
    public class LooperThread
    {
        public HandlerThread thread;
        public Handler handler;

        public LooperThread(final String name)
        {
            thread = new HandlerThread(name, Process.THREAD_PRIORITY_DEFAULT);
            thread.start();

            handler = new Handler(thread.getLooper());
        }

        public void stop()
        {
            if (handler == null) return;

            // Quitting the looper drops any messages still queued and lets the thread end.
            thread.getLooper().quit();
            thread.quit();
            handler = null;
        }

        @Override
        public void finalize()
        {
            if (handler == null) return;

            this.stop();
        }

        public Handler getHandler()
        {
            return handler;
        }

        public Looper getLooper()
        {
            return ((this.handler != null) ? (this.handler.getLooper()) : (null));
        }
    }

	public DispatchHandler handler;

    public final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
			super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            onMessage(msg);
        }
    }

	/**
	 * handleMessage runs on the looper thread the handler was built with and passes every message
	 * to the service's onMessage; the boolean result is ignored.
	 */
	public final class DispatchHandler extends Handler
	{
		public DispatchHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			onMessage(msg);
		}
	}

    public boolean initialize()
	{
        if(instance != null) return true;

        // Without a TCBaseApplication no thread is created and onStartCommand reports the service
        // as unavailable.
        if(app == null) return false;

        looperThread = new LooperThread(THREAD_NAME);
        handler = new DispatchHandler(looperThread.getLooper());

        // instance is written after the handler exists, so any thread that reads the volatile
        // instance as non-null also sees the assigned handler.
        instance = this;

        return true;
    }

    @Override
    public IBinder onBind(final Intent intent)
	{
        return null;
    }

	@Override
	public void onCreate()
	{
		super.onCreate();

		if(TCBaseApplication.class.isInstance(this.getApplication())) app = (TCBaseApplication) this.getApplication();
		else app = null;

        initialize();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int id)
	{
		super.onStartCommand(intent, flags, id);

		if(initialize())
		{
			onReady();
		}
		else
		{
			onUnavailable();
		}

		return START_STICKY;
	}

	public void onUnavailable() { }

	public void onReady() { }

	/**
	 * Default hook accepts every message without acting on it; it runs on the background looper
	 * thread, not the main thread.
	 */
	public boolean onMessage(Message msg)
	{
		return true;
	}
}
