// Stand-in for the Umeng push SDK's PushAgent under its obfuscated name: a(context) the agent,
// a() enable, b() disable, h() app start, handed on to the PushAgent stand-in.
package com.umeng.message;

import android.content.Context;

public class l {

    private final PushAgent agent;

    private l(PushAgent agent) {
        this.agent = agent;
    }

    public static l a(Context context) {
        return new l(PushAgent.getInstance(context));
    }

    public void a() {
        agent.enable();
    }

    public void b() {
        agent.disable();
    }

    public void h() {
        agent.onAppStart();
    }
}
