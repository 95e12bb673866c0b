package com.talrovia.tsrmta.service;

import com.talrovia.tsrmta.domain.HotSpotTask;

import java.io.Serializable;
import java.util.List;

/**
 * The tasks of one hotspot in list order, handed from one task screen to the next.
 */
public class TaskSelectService implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<HotSpotTask> tasks;
	private String hotspotId;

	/**
	 * The list is kept as passed, not copied; a null list makes every getTask return null rather
	 * than throw.
	 */
	public TaskSelectService(List<HotSpotTask> tasks, String hotspotId) {
		this.tasks = tasks;
		this.hotspotId = hotspotId;
	}

	/** The task at this position, or null past the end (the hotspot's last task is done). */
	public HotSpotTask getTask(int index) {
		if (tasks == null || index < 0 || index >= tasks.size()) {
			return null;
		}
		return tasks.get(index);
	}

	public String getHotspotId() {
		return hotspotId;
	}
}
