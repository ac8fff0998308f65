package main;

import javax.microedition.midlet.MIDlet;

import unnamed.ChatApp;

/**
 * MIDlet entry-point for this application.
 * Aims only to start/stop the application-controller... and that's all.
 */
public class Loader extends MIDlet {

	/**
	 * The application-controller.
	 */
	private ChatApp controller;

	/**
	 * (Re)starts the application.
	 * Creates the application-controller on the first call only.
	 */
	public void startApp() {
		// startApp runs again after every pause, so the controller is created only once and then
		// reused, keeping its state across resumes.
		if(controller == null) { 

			// Create the application controller.
			controller = new ChatApp(this);
		}

		// Notify application-controller.
		controller.startApp();
	}

	/**
	 * Pauses the application.
	 * Nothing much to do here, just notify the application-controller.
	 */
	public void pauseApp() {

		ChatApp.suspend();
	}

	/**
	 * Destroys the application on exit or on request.
	 * Forwards the request to the application-controller.
	 */
	public void destroyApp(boolean unconditional) {

		// The unconditional flag is not consulted; quit runs either way.
		ChatApp.quit();
	}
}
