/*
 * Stands in where no transfer channel is configured: every operation returns without doing
 * anything, hasFile always reports false, and any progress monitor passed in is discarded.
 */
package com.obdeto.core.comm.core.impl;

import com.obdeto.core.comm.core.IDownload;

import org.eclipse.core.runtime.IProgressMonitor;

public class NoneDownload implements IDownload {

	@Override
	public void test() throws Exception {
	}

	@Override
	public void initDownload() throws Exception {
	}

	@Override
	public void download(String src, String destDir, boolean recursive)
			throws Exception {
	}

	@Override
	public void upload(String src, String destDir, boolean recursive)
			throws Exception {
	}

	@Override
	public boolean hasFile(String path) throws Exception {
		return false;
	}

	@Override
	public void addProgressMonitor(IProgressMonitor progressMonitor) {
	}

	@Override
	public void close() throws Exception {
		
	}
}
