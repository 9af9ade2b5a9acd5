// Stand-in for DiscordSRV's Subscribe annotation: marks a listener method for its API events.
package github.scarsz.discordsrv.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
}
