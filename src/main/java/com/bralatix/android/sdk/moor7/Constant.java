/*
 * Holds the string identifiers used by the customer-service chat bridge. Each is a URI under the
 * same inmotion scheme and path prefix, except ACTION_RECEIVED_NEW_MSG. The cb-prefixed constants
 * form a separate group from the action names. Method names are compared with exact equals, as in
 * FlutterNativePlugin, so any code comparing against these needs the values to match character for
 * character.
 */
package com.bralatix.android.sdk.moor7;

public class Constant {

    public static final String initSDK = "inmotion://7moor/initSDK";

    public static final String quitSDK = "inmotion://7moor/quitSDK";

    public static final String beginChatSession = "inmotion://7moor/beginChatSession";

    public static final String leaveMessage = "inmotion://7moor/leaveMessage";

    public static final String sendTextMessage = "inmotion://7moor/sendTextMessage";

    public static final String sendFileMessage = "inmotion://7moor/sendFileMessage";

    public static final String sendImageMessage = "inmotion://7moor/sendImageMessage";

    public static final String switchServiceRoute = "inmotion://7moor/switchServiceRoute";

    public static final String resendMessage = "inmotion://7moor/resendMessage";

    public static final String getMessageList = "inmotion://7moor/getMessageList";

    public static final String getUnreadMessageCount = "inmotion://7moor/getUnreadMessageCount";

    /**
     * The constant name and its value differ: the string says deleteDatabaseMessage, so search by
     * value when tracing this call.
     */
    public static final String deleteLocalMessage = "inmotion://7moor/deleteDatabaseMessage";

    public static final String getUnreadMessageList = "inmotion://7moor/getUnreadMessageList";

    public static final String getMessage = "inmotion://7moor/getMessage";

    public static final String cbInitSuccess = "inmotion://7moor/initSuccess";

    public static final String cbInitFailed = "inmotion://7moor/initFailed";

    public static final String cbNewMessage = "inmotion://7moor/newMessage";

    public static final String cbRefreshVoiceMessage = "inmotion://7moor/refreshVoiceMessage";

    /**
     * The value uses withdrawMessageStatus rather than the recall wording of the constant name.
     */
    public static final String cbRecallMessageStatus = "inmotion://7moor/withdrawMessageStatus";

    public static final String cbCustomOffline = "inmotion://7moor/customOffline";

    public static final String cbCustomOnline = "inmotion://7moor/customOnline";

    public static final String cbCustomClaim = "inmotion://7moor/customClaim";

    public static final String cbCustomFinish = "inmotion://7moor/customFinish";

    public static final String cbCustomInvestigate = "inmotion://7moor/customInvestigate";

    public static final String cbCustomLeaveMsg = "inmotion://7moor/customLeavemsg";

    public static final String cbCustomQueue = "inmotion://7moor/customQueue";

    public static final String cbCustomSatisfaction = "inmotion://7moor/customSatisfaction";

    public static final String cbCustomVIP = "inmotion://7moor/customVIP";

    public static final String cbRobotAction = "inmotion://7moor/robotAction";

    /**
     * The value is spelled customAssociatsInput, and an exact comparison needs this spelling
     * rather than the constant's wording.
     */
    public static final String cbCustomAssociateInput = "inmotion://7moor/customAssociatsInput";

    public static final String cbCustomAgentInfo = "inmotion://7moor/customAgentInfo";

    public static final String cbChangeCustomStatus = "inmotion://7moor/changeCustomStatus";

    public static final String ACTION_RECEIVED_NEW_MSG = "com.bralatix.android.sdk.7moor.new-message";

}
