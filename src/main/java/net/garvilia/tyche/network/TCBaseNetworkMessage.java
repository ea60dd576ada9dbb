/*
 * Holds a chat-style message with a sender, a text and a display time, all as strings. It converts
 * to and from a JSONObject with the keys "sender", "time" and "msg". fromString parses text with
 * JsonUtils before calling fromJson. For Android Parcels it writes sender, msg and time in that
 * order, and readFromParcel reads them back in the same order.
 */
package net.garvilia.tyche.network;

import android.os.Parcel;
import android.os.Parcelable;

import app.connection.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TCBaseNetworkMessage implements Parcelable
{
	public String sender = null;
	public String time = null;
	public String msg = null;
	
	public static final String SEPARATOR = "^&^";

	/**
	 * JSONObject.put with a null value removes the key, so null fields are left out; fromJson then
	 * cannot read such an object and returns null.
	 */
	public static JSONObject toJson(final TCBaseNetworkMessage p)
	{
		final JSONObject obj = new JSONObject();

		try
		{
			obj.put("sender", p.sender);
			obj.put("time", p.time);
			obj.put("msg", p.msg);
		}
		catch(JSONException x)
		{
		}

		return obj;
	}

	@Override
	public String toString()
	{
		// Field order here is sender, msg, time, e.g. "user1^&^hi^&^3:05 PM".
		return this.sender + SEPARATOR + this.msg + SEPARATOR + this.time;
	}

	public static TCBaseNetworkMessage fromJson(final JSONObject obj)
	{
		if(obj != null)
		{
			try
			{
				// getString throws when a key is absent, so any missing field makes the method
				// return null rather than a partial message.
				return new TCBaseNetworkMessage(obj.getString("sender"), obj.getString("msg"), obj.getString("time"));
			}
			catch(JSONException x)
			{
			}
		}

		return null;
	}

	public static TCBaseNetworkMessage fromString(final String json)
	{
		return fromJson(JsonUtils.parseJsonObject(json));
	}
	
	public TCBaseNetworkMessage()
	{

	}

	public TCBaseNetworkMessage(final String sender, final String msg, final String time)
	{
		this.time = time;
		// A null time becomes the current local time in "h:mm a" form, e.g. "3:05 PM"; the Parcel
		// constructor skips this, so a null time read from a Parcel stays null.
		if(time == null)
		{
			final Date date = new Date();
			final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
			this.time = sdf.format(date);
		}
		
		this.sender = sender;
		this.msg = msg;
	}

	/**
	 * Android unparcels through this public static CREATOR field, which must be named exactly
	 * this.
	 */
	public static final Parcelable.Creator<TCBaseNetworkMessage> CREATOR = new Parcelable.Creator<TCBaseNetworkMessage>()
	{
		public TCBaseNetworkMessage createFromParcel(Parcel source)
		{
			return new TCBaseNetworkMessage(source);
		}

		public TCBaseNetworkMessage[] newArray(int size)
        {
			return new TCBaseNetworkMessage[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, int flags)
	{
		// Write order must match readFromParcel exactly, or fields come back swapped.
		dest.writeString(this.sender);
		dest.writeString(this.msg);
		dest.writeString(this.time);
	}

	public TCBaseNetworkMessage(Parcel in)
	{
		this.readFromParcel(in);
	}
	
	public void readFromParcel(final Parcel source)
	{
		this.sender = source.readString();
		this.msg = source.readString();
		this.time = source.readString();
	}
}
