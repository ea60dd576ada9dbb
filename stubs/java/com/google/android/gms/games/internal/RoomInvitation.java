package com.google.android.gms.games.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Invitation;

/**
 * Stand-in for the Play Games service, which the registry does not serve: an invitation of the
 * in-process room server (RoomServer) to one of its rooms, sent by the player who made the room.
 */
public final class RoomInvitation implements Invitation {

    final String id;
    final String roomId;
    final String inviterId;

    RoomInvitation(String id, String roomId, String inviterId) {
        this.id = id;
        this.roomId = roomId;
        this.inviterId = inviterId;
    }

    @Override
    public String getInvitationId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(roomId);
        dest.writeString(inviterId);
    }

    public static final Parcelable.Creator<RoomInvitation> CREATOR = new Parcelable.Creator<RoomInvitation>() {
        @Override
        public RoomInvitation createFromParcel(Parcel in) {
            return new RoomInvitation(in.readString(), in.readString(), in.readString());
        }

        @Override
        public RoomInvitation[] newArray(int size) {
            return new RoomInvitation[size];
        }
    };
}
