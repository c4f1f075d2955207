/*
 * Holds location request settings that cannot change after build. The Builder fixes the interval
 * at construction and starts the other fields at 0. Only priority and expiration time have
 * setters, so smallestDisplacement and maxWaitTime are 0 in every built request. Equality compares
 * all five fields, and hashCode combines them with the usual 31 multiplier.
 */
package location.request;

public class LocationRequest {
  private final long interval;
  private final int priority;
  private final float smallestDisplacement;
  private final long maxWaitTime;
  private final long expirationTime;

  private LocationRequest(Builder builder) {
    this.interval = builder.interval;
    this.priority = builder.priority;
    this.smallestDisplacement = builder.smallestDisplacement;
    this.maxWaitTime = builder.maxWaitTime;
    this.expirationTime = builder.expirationTime;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    LocationRequest locationRequest = (LocationRequest) other;
    // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f.
    if (this.interval != locationRequest.interval || this.priority != locationRequest.priority
        || Float.compare(locationRequest.smallestDisplacement, this.smallestDisplacement) != 0
        || this.maxWaitTime != locationRequest.maxWaitTime
        || this.expirationTime != locationRequest.expirationTime) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    long intervalValue = this.interval;
    // Each long folds its high and low halves by xor. For example, interval 1000, priority 100 and
    // the rest 0 give ((1000*31+100)*31+0)*31 = 29887100 here, and the final result is
    // 29887100*31+0 = 926500100.
    int hash = ((((((int) (intervalValue ^ (intervalValue >>> 32))) * 31) + this.priority) * 31) + (this.smallestDisplacement != 0.0f
        ? Float.floatToIntBits(this.smallestDisplacement)
        : 0)) * 31;
    long maxWait = this.maxWaitTime;
    long expiration = this.expirationTime;
    return ((hash + ((int) ((maxWait >>> 32) ^ maxWait))) * 31) + ((int) ((expiration >>> 32) ^ expiration));
  }

  public static final class Builder {
    private final long interval;
    private int priority;
    private float smallestDisplacement;
    private long maxWaitTime;
    private long expirationTime;

    public Builder(long interval) {
      this.interval = interval;
      this.priority = 0;
      this.smallestDisplacement = 0.0f;
      this.maxWaitTime = 0;
      this.expirationTime = 0;
    }

    public LocationRequest build() {
      return new LocationRequest(this);
    }

    public Builder setExpirationTime(long expiration) {
      this.expirationTime = expiration;
      return this;
    }

    public Builder setPriority(int priority) {
      this.priority = priority;
      return this;
    }
  }
}
