package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Assert;

/**
 * Represent common part for scp events.
 *
 */
public abstract class ScpEvent {

	private Scp source;

	/**
	 * The source must be non-null.
	 */
	protected ScpEvent(Scp source) {
		Assert.notNull(source);
		this.source = source;
	}

	/**
	 * Returns source component of event.
	 *
	 * @return source component of event.
	 */
	public Scp getSource() {
		return source;
	}

	/**
	 * Each subclass calls its own listener callback.
	 */
	public abstract void accept(ScpEventListener listener);

}
