package unnamed;

/**
 * The answer to an invitation (request 53): "_yes" (1) accepts, "_no" (2) declines, 3 to 6
 * decline with the reason on the button.
 */
public final class InvitationResultHandler extends CommandSet {
    private static final String[] reasons = new String[] {
        "_invdeclinebusy", "_invdeclinealreadyplaying", "_invdeclinegottago", "_invdeclinemaybelater"
    };

    private final Integer requestId;

    public InvitationResultHandler(Integer requestId) {
        this.requestId = requestId;
    }

    /**
     * Field 2 of the answer tells a refusal, as in TableManager's automatic one.
     */
    public void onAction(int type, CommandSet source) {
        int code = ((FormScreen) source).actionCode;
        if (code == 1) {
            GameServiceManager.sendInvitationAnswer(requestId, Boolean.FALSE, null, false);
        } else if (code >= 2 && code <= 6) {
            GameServiceManager.sendInvitationAnswer(requestId, Boolean.TRUE, code == 2 ? null : reasons[code - 3], false);
        }
    }
}
