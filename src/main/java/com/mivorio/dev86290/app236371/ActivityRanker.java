package com.mivorio.dev86290.app236371;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Scores each app by its usage events, starting with the most recent; each
 * older event counts 0.95 times as much as the one after it. The apps are
 * then sorted by score.
 */
final class ActivityRanker implements ItemRanker {
	final RankingContext owner;
	private final Map/* HashMap<String, RankedApp> */scores;

	ActivityRanker(RankingContext owner) {
		this.owner = owner;
		scores = new HashMap();
	}

	@Override
	public final void rank(List/*List<RankedApp>*/ all, List events) {
		// The map is reused across calls and cleared first, so apps from an earlier ranking do not
		// linger.
		scores.clear();
		final int appCount = all.size();
		for (int i = 0; i < appCount; i++) {
			final RankedApp item = (RankedApp) all.get(i);
			item.score = 0.0f;
			scores.put(item.resolveInfo.activityInfo.packageName, item);
		}
		float power = 1.0f;
		// Walks from the end of the list, so the last event gets full weight. Power decays only on
		// matching events, e.g. three of weight 1 give 1 + 0.95 + 0.9025.
		for (int i = events.size() - 1; i >= 0; i--) {
			final UsageEvent event = (UsageEvent) events.get(i);
			final RankedApp ranked = (RankedApp) scores.get(event.component.getPackageName());
			if (ranked != null) {
				ranked.score += (event.weight*power);
				power *= .95f;
			}
		}
		// The resulting order comes from RankedApp's compareTo.
		Collections.sort(all);
	}
}
