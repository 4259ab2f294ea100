/*
 * Applies preferred-activity settings from the others CSC file. For each PreferredActivity entry
 * it builds an intent and a matching filter from the action, an optional category and an optional
 * data scheme. It then queries the activities that resolve the intent and drops those from the
 * skip package. When more than one candidate remains and the configured package is among them,
 * that package's activity is registered as the preferred handler. compare always reports NOERROR
 * and encode writes nothing, so the class acts only through update.
 */
package com.samsung.sec.android.application.csc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CscPreferredPackage extends CscTgBase {

	// constants
	private final String TAG = "CscPreferredPackage";

	// data members
	private final String NOERROR = "NOERROR";
	private final String DEFAULT_CSC_FILE = CscParser.getCustomerPath();
	private final String OTHERS_CSC_FILE = CscParser.getOthersPath();
    
	private Context mContext;

	public CscPreferredPackage(Context context) {
		mContext = context;
	}

	@Override
	public String compare() {
		return NOERROR;
	}

	@Override
	public void update() {
		updatePreferredPackage();
	}

	private void updatePreferredPackage() {
		CscParser parser = new CscParser(OTHERS_CSC_FILE);

		Node PreferredPackageNode;
		NodeList activityNodeList;
		Node PackageNameNode;
		String PackageNameValue;
		Node actionNode;
		String actionValue;
		Node categoryNode;
		String categoryValue;
		Node dataSchemaNode;
		String dataSchemaValue;
		Node skipPacakgeNode;
		String skipPacakgeValue;

		PreferredPackageNode = parser.search("PreferredPackage");
		activityNodeList = parser.searchList(PreferredPackageNode,
				"PreferredActivity");
		// A missing PreferredPackage section or entry list leaves every preference unchanged.
		if (activityNodeList == null) {
			Log.i(TAG, "activityNodeList is null");
			return;
		}

		for (int i = 0; i < activityNodeList.getLength(); i++) {
			Node activityNode = activityNodeList.item(i);

			PackageNameNode = parser.search(activityNode, "PackageName");
			PackageNameValue = parser.getValue(PackageNameNode);

			// Entries lacking PackageName or IntentAction are skipped one by one, and later
			// entries are still processed.
			if (PackageNameValue == null) {
				Log.i(TAG, "PackageNameValue is null");
				continue;
			}

			actionNode = parser.search(activityNode, "IntentAction");
			actionValue = parser.getValue(actionNode);

			if (actionValue == null) {
				Log.i(TAG, "IntentActionValue is null");
				continue;
			}

			IntentFilter filter = new IntentFilter();
			filter.addAction(actionValue);

			// The action is read back from the filter so the intent and the filter carry the same
			// single action.
			Intent intent = new Intent(filter.getAction(0));

			categoryNode = parser.search(activityNode, "IntentCategory");
			categoryValue = parser.getValue(categoryNode);
			if (categoryValue != null) {
				intent.addCategory(categoryValue);
				filter.addCategory(categoryValue);
			}
			// CATEGORY_DEFAULT goes on both, since a MATCH_DEFAULT_ONLY query returns only
			// activities that accept it, and the filter must describe that same set.
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			dataSchemaNode = parser.search(activityNode, "IntentSchema");
			dataSchemaValue = parser.getValue(dataSchemaNode);
			if (dataSchemaValue != null) {
				intent.setData(Uri.parse(dataSchemaValue));
				// Only the scheme goes into the filter; for example an IntentSchema of "mailto:x"
				// yields the scheme "mailto".
				filter.addDataScheme(intent.getData().getScheme());
			}

			skipPacakgeNode = parser.search(activityNode, "SkipPackageName");
			skipPacakgeValue = parser.getValue(skipPacakgeNode);

			Log.i(TAG, "updatePreferredPackage (" + i + ") : "
					+ PackageNameValue + ", " + actionValue + ", "
					+ categoryValue + ", " + dataSchemaValue + ", "
					+ skipPacakgeValue);

			List<ResolveInfo> rList = mContext.getPackageManager()
					.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY
							| PackageManager.GET_RESOLVED_FILTER);
			int N = rList.size();

			// With zero or one handler there is no choice to record, so the entry is left alone.
			if (N > 1) {
				List<ResolveInfo> rPreferList = new ArrayList<ResolveInfo>();
				if (skipPacakgeValue != null) {
					for (int j = 0; j < N; j++) {
						ResolveInfo r = rList.get(j);
						if (r.activityInfo.packageName
								.equals(skipPacakgeValue) == false) {
							rPreferList.add(r);
						}
					}
				} else {
					// Without a skip package the full query result is used as is.
					rPreferList = rList;
				}

				N = rPreferList.size();
				
				Log.i(TAG, "updatePreferredPackage  N : " + N);
				
				// The count is rechecked after removal: three handlers with one skipped leave two
				// and proceed, while two handlers with one skipped leave one and nothing is set.
				if (N > 1) {
					ComponentName[] set = new ComponentName[N];
					int bestMatch = 0;
					for (int j = 0; j < N; j++) {
						ResolveInfo r = rPreferList.get(j);
						// When no skip package is given, equals(null) is false, so every candidate
						// passes this check.
						if (r.activityInfo.packageName
								.equals(skipPacakgeValue) == false) {
							set[j] = new ComponentName(r.activityInfo.packageName,
									r.activityInfo.name);
							// bestMatch ends as the highest match value among the candidates and
							// is passed as the match level of the preferred entry.
							if (r.match > bestMatch)
								bestMatch = r.match;
							if (r.activityInfo.packageName
									.equals(PackageNameValue) == true) {
								// If the configured package has several activities among the
								// candidates, the last one seen becomes the preferred component.
								intent.setComponent(new ComponentName(
										r.activityInfo.packageName,
										r.activityInfo.name));
								Log.i(TAG, "updatePreferredPackage  Preferred packagename : "+ r.activityInfo.packageName+ " name : "+ r.activityInfo.name);
							}
						}
					}
					// only when the configured package is among them
					if (intent.getComponent() != null)
						mContext.getPackageManager().addPreferredActivity(filter,
								bestMatch, set, intent.getComponent());
				}
			}
		}
	}

	/**
	 * Writes nothing into the encoded document.
	 */
	@Override
	public void encode(CscXMLEncoder cXMLEncoderNewXML) {

	}

}
