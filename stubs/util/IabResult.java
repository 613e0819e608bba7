// Stand-in for the in-app billing helper, which is not served here: the result of a billing call.
package util;

public class IabResult {
    private final boolean success;
    private final String message;

    /**
     * Takes a success flag rather than the real class's response code.
     */
    IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
