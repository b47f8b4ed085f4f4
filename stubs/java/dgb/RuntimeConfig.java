// Stand-in for the dgb runtime library (not served by any registry): the runtime flags the host sets.
package dgb;

public class RuntimeConfig {
    public static volatile boolean debug;
    public static volatile boolean enabled;
    public static volatile String environment;
}
