/*
 * Deprecated subclass of CompatBase that adds no members of its own.
 */
package compat;

import base.CompatBase;

@Deprecated
public class LegacyAlias extends CompatBase {
}
