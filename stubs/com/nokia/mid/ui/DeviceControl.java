// Stand-in for the phone's Nokia UI API, which no registry serves: the type only.
package com.nokia.mid.ui;

public class DeviceControl
{
}
