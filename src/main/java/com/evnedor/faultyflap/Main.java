/*
 * Application entry class that inherits all its behavior from MMFRuntime unchanged.
 */
package com.evnedor.faultyflap;

import Runtime.MMFRuntime;

public class Main extends MMFRuntime
{
}
