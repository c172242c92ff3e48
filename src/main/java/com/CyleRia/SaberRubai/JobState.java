/*
 * Constants only; nothing here enforces the order in which a job moves through them.
 */
package com.CyleRia.SaberRubai;

/**
 * The state of a playlist job (a PlaylistStorage load or save, a PlaylistExpander build).
 */
public enum JobState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
