/*
 * Builds the HTTPS setup for Volley requests. createSslStack loads a BKS keystore from the APK
 * assets and uses it both as the client key store and as the trust store of a TLS context. It then
 * wraps that context's socket factory in a HurlStack, while createHostnameVerifier simply defers
 * to the platform default check.
 */
package app.updater;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class SslConfig {
	
public final static String SERVER_URL="https://203.0.113.10";  
	
    public final static String KEYSTORE_FILE="drkupdate.bks";
    public static final String  KEYSTORE_PASSWORD="<keystore-password>";


    public static HostnameVerifier createHostnameVerifier()
    {
    	 HostnameVerifier 
    	 hostnameVerifier=new HostnameVerifier() {
			
			public boolean verify(String hostname, SSLSession session) {

				HostnameVerifier hv=HttpsURLConnection.getDefaultHostnameVerifier();
				boolean result=hv.verify(hostname, session);
				return result;
				
			}
		};
		
		return hostnameVerifier;
    }
    
    public static HurlStack createSslStack(Context context)
    {
    	try {
    	// The same keystore and password feed both factories below, so the key managers and the
    	// trust managers come from this one file.
    	KeyStore localTrustStore = KeyStore.getInstance("BKS");
		char[] pwch=KEYSTORE_PASSWORD.toCharArray();
		context.getClass().getClassLoader();
        InputStream in =context.getAssets().open(KEYSTORE_FILE);
		localTrustStore.load(in ,pwch );
		in.close();
		
		SSLContext sslContext = SSLContext.getInstance("TLS");
		KeyManagerFactory keyManagerFactory =
				KeyManagerFactory.getInstance("X509");
				TrustManagerFactory trustManagerFactory =
				TrustManagerFactory.getInstance("X509");
				keyManagerFactory.init(localTrustStore, pwch);
				trustManagerFactory.init(localTrustStore);
				sslContext.init(keyManagerFactory.getKeyManagers(),
				trustManagerFactory.getTrustManagers(),
				null);
				
				// Volley's HurlStack takes no hostname verifier: its connections use the
				// platform default, the check createHostnameVerifier delegates to.
				HurlStack sslStack
				=new HurlStack(null, 
						sslContext.getSocketFactory());
				
				return sslStack;
		
    	} catch (Exception e) 	
    	{
    		// Any failure, such as a missing asset or a wrong password, yields null; both request
    		// clients then fall back to Volley's default stack.
    		return null;
    	} 
    }
	
}
