/*
 * Loads an XML list at delayed load, then, on a background thread, compares the app's first
 * signing certificate with the list's first value and records the result on the entry. If they
 * differ and exitOnMismatch is set, the activity finishes and the process is killed. Otherwise,
 * when more values follow, the thread checks the running processes every five seconds until
 * dispose clears running or a listed name appears. A match sets cheatDetected and posts message 0
 * to a Handler whose callback shows the exit prompt on the Handler's thread.
 */
package com.fennorix.app.addin.anticheat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.fennorix.CIL.observer.Subject;
import com.fennorix.app.addin.Addin;
import com.fennorix.platform.resource.ResourceLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AntiCheatAddin extends Addin implements Runnable {
	/**
	 * When true, a failed signature check ends the process instead of only being recorded; being
	 * static, it applies to every instance.
	 */
	public static boolean exitOnMismatch = false;
	public static boolean cheatDetected = false;
	
	private boolean running;
	// index 0: expected signature, the rest: process names of cheating apps
	private List<String> expectedValues;
	/**
	 * Built with the instance, so messages sent from the polling thread are handled on the thread
	 * that created the addin, where the dialog can be shown.
	 */
	private Handler handler = new Handler(new CheatMessageCallback(this));
	
	/**
	 * Collects the text of each PackageName child (name matched case-insensitively) of every App
	 * element, in document order. Any parse error is printed, and whatever was collected up to
	 * that point is returned, possibly an empty list.
	 */
	private static List<String> parseConfig(InputStream stream) {
		List<String> list = new ArrayList<>();
		try {
			Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
			NodeList apps = dom.getDocumentElement()
					.getElementsByTagName("App");
			for (int i = 0; i < apps.getLength(); i++) {
				NodeList children = ((Element) apps.item(i)).getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					Node child = children.item(j);
					// Only element children count, so the whitespace text nodes between tags are
					// skipped.
					if (child.getNodeType() == Node.ELEMENT_NODE && "PackageName".equalsIgnoreCase(child.getNodeName())) list.add(child.getFirstChild().getNodeValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	@Override
	public void delayLoad() {
		// Set before the thread starts so the polling loop is entered; dispose clears it.
		running = true;
		try {
			InputStream stream = ResourceLoader.openStream("configs/", "anti_cheating.config.xml");
			expectedValues = parseConfig(stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The check runs on its own thread because the loop sleeps between passes.
		new Thread(this).start();
	}

	@Override
	public void display() {
	}

	@Override
	public void dispose() {
		// The loop reads this flag once per pass, so it stops after its current pass and sleep.
		running = false;
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void run() {
		try {
			// An empty list means there is nothing to compare, so neither the signature check nor
			// the polling runs.
			if (expectedValues.size() != 0) {
				String expectedSignature = expectedValues.get(0);
				// Only the first signature is compared, as its hex string.
				boolean safe = entry.getPackageManager()
						.getPackageInfo(entry.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0]
						.toCharsString().equals(expectedSignature);

				entry.setSignatureValid(safe);
				if (exitOnMismatch && !safe) {
					entry.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else if (expectedValues.size() != 1) {
					while (running) {
						List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) entry.getSystemService(Context.ACTIVITY_SERVICE))
								.getRunningAppProcesses();
						boolean contains = false;
						Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningApps.iterator();
						// Walks the processes until one matches any configured name, from index 1
						// onward, ignoring case; the inner break leaves only the name loop, so
						// contains is checked again to leave this loop.
						do {
							if (!iterator.hasNext()) break;
							ActivityManager.RunningAppProcessInfo process = iterator.next();
							for (int j = 1; j < expectedValues.size(); j++) {
								String name = expectedValues.get(j);
								if (process.processName.equalsIgnoreCase(name)) {
									contains = true;
									break;
								}
							}

							if (contains) break;
						} while (true);
						// On a match the prompt is requested once and running is cleared, so the
						// loop ends after this pass's sleep.
						if (contains) {
							cheatDetected = true;
							handler.sendEmptyMessage(0);
							running = false;
						}
						Thread.sleep(5000L);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Subject subject, Object obj) {
	}

}
