package app.gdpr.consent;

import rest.client.Session;

import app.net.model.Message2;
import app.net.model.RoomSnapshot;
import app.net.model.User;

/**
 * Callbacks from ConsentPresenter; each call is made only while a view is attached.
 */
public interface ConsentView {


    void onSessionStarted(Session<RoomSnapshot> session);

    void onItemsLoaded();

    void onItemInserted(Message2 msg);

    void onItemRemoved(Message2 msg);

    void onValueAdded(User value);

    void onValueRemoved(User value);

    void setLoading(boolean loading);

    void onError(String error);

}
