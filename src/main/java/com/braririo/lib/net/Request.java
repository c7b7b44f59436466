package com.braririo.lib.net;

import java.util.List;

/**
 * A message from the robot; its arguments are the message's targets, the first naming the screen
 * it answers.
 */
public class Request extends JsonMessage {

    public Request(String json) {
        super(json);
    }

    public List<String> getArgs() {
        return getTargets();
    }
}
