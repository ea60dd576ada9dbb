/*
 * Drives a socket connection service through the Handler of the TCBaseConnectionService singleton.
 * It posts Messages whose what code selects the action and whose arg1 and obj carry the port, the
 * address or the payload. startService2 launches the service from an Intent kept in service, which
 * stopService2, shutdown and release later stop. startServer and connectToGroupOwner wait on a new
 * thread until the singleton exists. pushOutMessage posts at once, so it relies on the service
 * already running. sendMessage2 checks for the service and wraps the text with the sender name
 * before pushing it.
 */
package app.connection;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import app.event.MessageListener;

import org.json.JSONObject;

import app.core.Engine;
import net.garvilia.tyche.network.TCBaseConnectionService;
import net.garvilia.tyche.network.TCBaseNetworkMessage;

/**
 * Socket 管理。负责封装与 Socket 通信有关的管理。
 */
public class SocketModule extends EngineComponent {
    // 消息代码
    public static final int MSG_NONE = 0;
    /**
     * Only 1001, 1002 and 1005 are posted from this class.
     */
    public static final int MSG_SERVER_START = 1001;
    public static final int MSG_CLIENT_CONNECT = 1002;
    public static final int MSG_CODE_1003 = 1003;
    public static final int MSG_CODE_1004 = 1004;
    public static final int MSG_PUSH_OUT = 1005;
    public static final int MSG_CODE_1006 = 1006;
    public static final int MSG_CODE_1007 = 1007;
    public static final int MSG_CODE_1008 = 1008;
    public static final int MSG_CODE_1009 = 1009;

    public static final int MSG_CODE_2001 = 2001;
    public static final int MSG_CODE_2002 = 2002;

    /** 消息数组条目数的阈值 */
    public static final int MAX_ITEMS = 50;
    /** 指出消息来源及其标识符 */
    public static final String SENDER_KEY = "sender";
    /** 指出消息时间 */
    public static final String TIME_KEY = "time";
    /** 指出消息内容 */
    public static final String MSG_KEY = "msg";

    /** 服务意图。用于启动服务 */
    public Intent service = null;
    public MessageListener listener = null;

    public String groupOwnerAddress = "";
    /**
     * The port is read when the posting thread runs, so setPort should come before startServer or
     * connectToGroupOwner.
     */
    public int port = 6666;
    /**
     * Sender name placed in each message built by sendMessage2; it stays empty until setSenderName
     * is called.
     */
    public String thisName = "";

    /**
     * 使用引擎封装。
     *
     * @param engine 引擎。
     */
    public SocketModule(Engine engine) {
        super(engine);
    }

    /**
     * 指定消息呈现的目标。
     */
    public void setListener(MessageListener listner) {
        this.listener = listner;
    }

    /**
     * 发送 Socket 消息。
     */
    public void sendMessage2(String msg) {
        // Without a running service instance, the text is dropped with no error.
        if (TCBaseConnectionService.getInstance() != null) {
            TCBaseNetworkMessage m = new TCBaseNetworkMessage(getSenderName(), msg, null);
            JSONObject obj = TCBaseNetworkMessage.toJson(m);
            pushOutMessage(obj.toString());
        }
    }

    /**
     * 设置本地标识。
     * <p> 本地标识，一般用于标识本地设备或账户，主要用于“发送者”的判断。
     */
    public void setSenderName(String name) {
        thisName = name;
    }

    public String getSenderName() {
        return thisName;
    }

    /**
     * 获取消息显示目标。
     */
    public MessageListener getListener() {
        return listener;
    }

    /**
     * 停止 Socket 服务。
     */
    public void stopService2() {
        // Only a service started through startService2 is stopped, and clearing the Intent makes
        // later calls do nothing.
        if (service != null) {
            engine.getContext().stopService(service);
            service = null;
        }
    }

    public void shutdown() {
        stopService2();
    }

    /**
     * 启动 Socket 服务端。
     */
    public void startServer() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Loops without sleeping until the service singleton is set, then posts the server
                // start with the port in arg1.
                while (true) {
                    if (TCBaseConnectionService.getInstance() != null) break;
                }

                Message msg = TCBaseConnectionService.getInstance().getHandler().obtainMessage();
                msg.what = MSG_SERVER_START;
                msg.arg1 = port;
                TCBaseConnectionService.getInstance().getHandler().sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * 指定端口。
     */
    public boolean setPort(int port) {
        this.port = port;
        return true;
    }

    /**
     * 启动指定的 Service 类。
     *
     * @param clazz 要启动的 Service 类。
     */
    public boolean startService2(Class<?> clazz) {
        // The Intent is kept so stopService2 can stop the same service; a second call replaces it.
        service = new Intent(engine.getContext(), clazz);
        engine.getContext().startService(service);
        return true;
    }

    /**
     * 启动 Client 端控制命令。
     * <p> 该方法将用 Client 端连接至 Server 端，需要在 Client 端作相应的调用。
     */
    public void connectToGroupOwner(String ipAddress) {
        Log.d("TAG", "startSocketClient : client connect to group owner : " + ipAddress);
        // The address is stored on the field and read by the thread when it posts, together with
        // the current port.
        groupOwnerAddress = ipAddress;

        Thread thread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    if (TCBaseConnectionService.getInstance() != null) break;
                }

                Message msg = TCBaseConnectionService.getInstance().getHandler().obtainMessage();
                msg.what = MSG_CLIENT_CONNECT;
                msg.obj = groupOwnerAddress;
                msg.arg1 = port;

                TCBaseConnectionService.getInstance().getHandler().sendMessage(msg);
            }
        };
        thread.start();
    }


    /**
     * 发送一个 Socket 消息至 Server 端。
     */
    public void pushOutMessage(String data) {
        Log.d("PUSH", "pushOutMessage : " + data);
        // getInstance is called directly, so the service must already exist; the payload string
        // travels in obj.
        Message msg = TCBaseConnectionService.getInstance().getHandler().obtainMessage();
        msg.what = MSG_PUSH_OUT;
        msg.obj = data;

        TCBaseConnectionService.getInstance().getHandler().sendMessage(msg);
    }

    //***********************
    // EngineComponent
    //***********************

    /**
     * 检查是否提供完备消息交互机制的支持。
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * 停止相关服务。
     */
    public void release() {
        stopService2();
    }

}
