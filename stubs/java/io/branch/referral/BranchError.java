/* Stand-in for the Branch attribution SDK's error: the reason a link session gave no link. */
package io.branch.referral;

/** Why a session gave no link parameters. */
public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
