/*
 * The four platforms that CarrierProvider's isAndroid, isIPhone, isPc and isWeb compare against.
 */
package carrier;

public enum Platform {

  Android, iPhone, Web, Pc
}
