package unnamed;

import java.util.List;

/**
 * An amount of time that can be added to or subtracted from a {@link TimePoint}.
 */
public interface TimeAmount {

  /**
   * Adds this amount to the given time point.
   *
   * @param temporal the time point to adjust
   * @return the adjusted time point
   */
  TimePoint addTo(TimePoint temporal);

  /**
   * Subtracts this amount from the given time point.
   *
   * @param temporal the time point to adjust
   * @return the adjusted time point
   */
  TimePoint subtractFrom(TimePoint temporal);

  /**
   * Gets the value of the requested unit.
   *
   * @param unit the unit for which to return the value
   * @return the value of the requested unit
   */
  long get(AmountUnit unit);

  /**
   * Returns the units that define this amount.
   *
   * @return the units of this amount
   */
  List<AmountUnit> getUnits();
}
