/*
 * Lets the code that owns a Timer mark it as cancelled and check that mark later. The flag is
 * separate from Timer.cancel: setting it stops nothing.
 */
package com.talvonex.realtimebus.model;

import java.io.Serializable;
import java.util.Timer;

/**
 * A Timer that carries a cancel flag. Only the flag is serialized; reading one back builds a new
 * Timer with its own thread.
 */
public class MyTimer extends Timer implements Serializable {

	private static final long serialVersionUID = -4130610324489389762L;
	private boolean cancel = false;

	public MyTimer() {
		super();
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

}
