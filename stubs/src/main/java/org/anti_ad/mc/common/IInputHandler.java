// Stand-in for Inventory Profiles Next's IInputHandler (host API): something that handles input.
package org.anti_ad.mc.common;

public interface IInputHandler {
}
