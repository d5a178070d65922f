/*
 * Stand-in for the game's campaign server (GarbevanUtil s_httpDomainURL_*: /campaign/show,
 * /campaign/post_score, /campaign/latest_result). One round runs at a time with a goal distance
 * and a time limit; the distances players post add to the round's total; when the time is up the
 * next round starts. Scores are taken only from live SDK sessions (asked of the API stand-in).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampaignServer implements HttpHandler {

	/** Distance the players share as the round's goal. */
	static final int GOAL_DISTANCE = 100000;
	/** Length of a round in seconds (three days). */
	static final int ROUND_SECONDS = 3 * 24 * 60 * 60;

	static class Round {
		int id;
		int goal;
		long endsAt;
		long total;
	}

	private final ApiServer api;
	private final List<Round> rounds = new ArrayList<Round>();

	public CampaignServer(ApiServer api) {
		this.api = api;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = Http.params(exchange);
		int status = 200;
		String body;
		synchronized (this) {
			Round current = current();
			if (path.equals("/campaign/show")) {
				long left = Math.max((current.endsAt - System.currentTimeMillis()) / 1000, 0);
				body = "{\"round_id\":" + current.id + ",\"goal_distance\":" + current.goal
						+ ",\"time_limit\":" + left + ",\"current_total_distance\":" + current.total + "}";
			} else if (path.equals("/campaign/post_score")) {
				Round round = round(p.get("round_id"));
				long score = -1;
				try {
					score = Long.parseLong(p.get("score"));
				} catch (RuntimeException e) {
					score = -1;
				}
				if (!api.isSession(p.get("session"))) {
					status = 403;
					body = "{\"error\":\"invalid_session\"}";
				} else if (round != current || score < 0) {
					status = 400;
					body = "{\"error\":\"invalid_parameter\"}";
				} else {
					current.total += score;
					body = "{\"round_id\":" + current.id + ",\"current_total_distance\":" + current.total + "}";
				}
			} else if (path.equals("/campaign/latest_result")) {
				Round round = round(p.get("round_id"));
				if (round == null) {
					status = 404;
					body = "{\"error\":\"not_found\"}";
				} else {
					body = "{\"round_id\":" + round.id + ",\"reached\":" + (round.total >= round.goal) + "}";
				}
			} else {
				status = 404;
				body = "{\"error\":\"not_found\"}";
			}
		}
		Http.sendJson(exchange, status, body);
	}

	/** Ends the running round now, as when its time is up; the next request starts a new one. */
	public synchronized void endRound() {
		current().endsAt = System.currentTimeMillis();
	}

	/** The running round; a new one starts when the last one's time is up. */
	private Round current() {
		long now = System.currentTimeMillis();
		Round last = rounds.isEmpty() ? null : rounds.get(rounds.size() - 1);
		if (last == null || now >= last.endsAt) {
			Round round = new Round();
			round.id = rounds.size() + 1;
			round.goal = GOAL_DISTANCE;
			round.endsAt = now + ROUND_SECONDS * 1000L;
			rounds.add(round);
			last = round;
		}
		return last;
	}

	private Round round(String id) {
		for (Round round : rounds) {
			if (String.valueOf(round.id).equals(id)) {
				return round;
			}
		}
		return null;
	}
}
