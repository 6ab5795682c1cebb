// Stand-in for Unity's UnityPlayer: only UnitySendMessage, which this project calls to answer the game.
// Each call is recorded in SENT_MESSAGES ({gameObject, method, message}) and printed, so tests and the
// start runner can read what the game would have received.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Every message sent to the game, oldest first, as {gameObjectName, methodName, message}. */
    public static final List<String[]> SENT_MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObjectName, String methodName, String message) {
        SENT_MESSAGES.add(new String[]{gameObjectName, methodName, message});
        System.out.println("UnitySendMessage " + gameObjectName + "." + methodName + " " + message);
    }
}
