/*
 * Stand-in for the maker's "more games" list server (https://203.0.113.10/, not reachable): a loopback
 * HTTPS server answering the two POSTs of app.updater.UpdateListClient from a data file and serving the
 * icons. The data file (applist.json in its folder) maps each appId to {"version":int,"items":[...]};
 * it is read at each request. Its own key and certificate are in server.p12 (see README, "More games").
 */
package stubs.updater;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class UpdateServer {

	public final static String KEYSTORE_PASSWORD="stand-in";

	private final File dir;
	private HttpsServer server;

	/** dir holds applist.json, server.p12 and the icon files under the paths the items name. */
	public UpdateServer(File dir)
	{
		this.dir=dir;
	}

	/** Listens on 127.0.0.1 (port 0: any free one) with the key in keyStore; returns the base URL. */
	public String start(int port,File keyStore) throws Exception
	{
		KeyStore ks=KeyStore.getInstance("PKCS12");
		try(InputStream in=new FileInputStream(keyStore)) { ks.load(in,KEYSTORE_PASSWORD.toCharArray()); }
		KeyManagerFactory kmf=KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks,KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl=SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(),null,null);

		server=HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),port),0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/",this::handle);
		server.start();
		return "https://127.0.0.1:"+server.getAddress().getPort()+"/";
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path=ex.getRequestURI().getPath().substring(1);
		try {
			if(path.equals("getapplistversion.php") || path.equals("getapplistitems.php"))
				answerList(ex,path.equals("getapplistversion.php"));
			else
				sendFile(ex,path);
		} finally { ex.close(); }
	}

	private void answerList(HttpExchange ex,boolean versionOnly) throws IOException
	{
		if(!ex.getRequestMethod().equals("POST")) { send(ex,405,"text/plain",new byte[0]); return; }
		byte[] body=ex.getRequestBody().readAllBytes();

		JSONObject lists;
		try {
			lists=new JSONObject(new String(Files.readAllBytes(new File(dir,"applist.json").toPath()),StandardCharsets.UTF_8));
		} catch(Exception e) { send(ex,500,"text/plain",e.toString().getBytes(StandardCharsets.UTF_8)); return; }

		String appId;
		try {
			appId=new JSONObject(new String(body,StandardCharsets.UTF_8)).getString("appId");
		} catch(Exception e) { send(ex,400,"text/plain",e.toString().getBytes(StandardCharsets.UTF_8)); return; }

		JSONObject reply=new JSONObject();
		try {
			JSONObject list=lists.optJSONObject(appId);
			if(list==null) reply.put("result","UNKNOWN_APP");
			else {
				reply.put("result","OK");
				if(versionOnly) reply.put("version",String.valueOf(list.getInt("version")));
				else reply.put("items",list.getJSONArray("items"));
			}
		} catch(Exception e) { send(ex,500,"text/plain",e.toString().getBytes(StandardCharsets.UTF_8)); return; }
		send(ex,200,"application/json",reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void sendFile(HttpExchange ex,String path) throws IOException
	{
		File f=new File(dir,path);
		if(!ex.getRequestMethod().equals("GET") || !f.isFile()
				|| !f.getCanonicalPath().startsWith(dir.getCanonicalPath()+File.separator)) {
			send(ex,404,"text/plain",new byte[0]);
			return;
		}
		String type=URLConnection.guessContentTypeFromName(f.getName());
		send(ex,200,type!=null ? type : "application/octet-stream",Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex,int status,String type,byte[] data) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type",type);
		ex.sendResponseHeaders(status,data.length>0 ? data.length : -1);
		try(OutputStream out=ex.getResponseBody()) { out.write(data); }
	}

	/** Runs the stand-in: [folder (stubs/updateserver)] [port (8443)]. */
	public static void main(String[] args) throws Exception
	{
		File dir=new File(args.length>0 ? args[0] : "stubs/updateserver");
		int port=args.length>1 ? Integer.parseInt(args[1]) : 8443;
		System.out.println(new UpdateServer(dir).start(port,new File(dir,"server.p12")));
	}
}
