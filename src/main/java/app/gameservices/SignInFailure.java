package app.gameservices;

/**
 * Why a sign-in to the games services failed: the service's error code (a ConnectionResult code)
 * and, when the failure came back from the sign-in screen, that screen's result code.
 */
public class SignInFailure {

    public static final int NO_ACTIVITY_RESULT_CODE = -100;

    public int serviceErrorCode = 0;
    public int activityResultCode = NO_ACTIVITY_RESULT_CODE;

    public SignInFailure(int serviceErrorCode, int activityResultCode) {
        this.serviceErrorCode = serviceErrorCode;
        this.activityResultCode = activityResultCode;
    }

    public SignInFailure(int serviceErrorCode) {
        this(serviceErrorCode, NO_ACTIVITY_RESULT_CODE);
    }

    @Override
    public String toString() {
        return "SignInFailure(serviceErrorCode:" + serviceErrorCode
                + (activityResultCode == NO_ACTIVITY_RESULT_CODE ? ")" : ",activityResultCode:" + activityResultCode + ")");
    }
}
