/*
 * Application entry point for the channel; it adds nothing beyond GameApplication's own startup.
 */
package jedi.cabbagesdk.module;

import com.sp.sdk.core.GameApplication;

public class ChannelApplication extends GameApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
