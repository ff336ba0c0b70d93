// Stand-in for the channel host's core class.
package com.belvazo.msdk;

public class BelvaZoCore extends BaseBelvaZoCore {
}
