package unnamed;

/**
 * A condition on the device's network that a check (ConnectivityChecker) answers.
 */
public abstract class NetworkCondition {
    public abstract boolean isSatisfied();
}
