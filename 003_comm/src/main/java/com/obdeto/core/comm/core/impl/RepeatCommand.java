/*
 * Builds a logout command for the expect machinery: it sends "logout" with a timeOut of 5000 and
 * watches for three possible replies.
 */
package com.obdeto.core.comm.core.impl;

import com.obdeto.core.comm.core.IExecution;
import com.obdeto.core.comm.expect.Command;
import com.obdeto.core.comm.expect.ExpectString;
import com.obdeto.core.comm.expect.ExpectStrings;

import java.util.ArrayList;
import java.util.List;

public class RepeatCommand extends Command {
	public RepeatCommand() {
		timeOut = 5000;
		send = "logout";
		List<ExpectString> list = new ArrayList<ExpectString>();
		// A shell prompt or a "Password" prompt is paired with "Continue logout", while "login:"
		// is paired with null.
		ExpectString expectString = new ExpectString(IExecution.PROMPT,
				"Continue logout");
		list.add(expectString);
		expectString = new ExpectString("Password",
				"Continue logout");
		list.add(expectString);
		// if a login prompt shows up this is OK
		expectString = new ExpectString("login:", null);
		list.add(expectString);
		expectStrings = new ExpectStrings(list);
	}
}
