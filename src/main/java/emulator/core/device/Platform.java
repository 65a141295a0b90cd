package emulator.core.device;

/**
 * Holds the device that the host builds before the midlet starts.
 */
public class Platform {
    /**
     * Null until the host sets it. Every getEnvironment caller needs it set first.
     */
    private static Environment2 environment;

    public static Environment2 getEnvironment() {
        return environment;
    }

    public static void setEnvironment(Environment2 environment) {
        Platform.environment = environment;
    }
}
