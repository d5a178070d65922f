package com.garbevan.api.manager;

/**
 * Results of DeviceManager: registering this device, and transferring it to another session.
 */
public interface DeviceManagerListener extends ManagerListener {

	void onDeviceRegisterSuccess();

	void onTransferSuccess();

}
