package com.garbevan;

import com.garbevan.api.networklmpl.http.models.AchievementModel;
import com.garbevan.api.networklmpl.http.models.InstallModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A data model which holds information about an installation: the installed
 * game and its achievements.
 */
public class Install {
	// installed game
	private Game game;
	// achievement list
	private List<Achievement> achievements;

	/**
	 * Creates an instance with {@link InstallModel}
	 * 
	 * @param installModel
	 */
	public Install(InstallModel installModel) {
		// Each part is built only when the model carries it. Either getter may return null.
		if (installModel.game != null) {
			game = new Game(installModel);
		}
		if (installModel.achievements != null) {
			achievements = new ArrayList<Achievement>();
			for (AchievementModel achievementModel : installModel.achievements) {
				achievements.add(new Achievement(achievementModel));
			}
		}
	}

	/**
	 * Creates an instance with common configuration and the player's data.
	 * 
	 * @param config
	 * @param user
	 */
	public Install(Config config, User user) {
		// This form never builds achievements, so getAchievements returns null.
		game = new Game(config, user);
	}

	/**
	 * @return {@link #game}
	 */
	public Game getGame() {
		return game;
	}

	/**
	 * @return {@link #achievements}
	 */
	public List<Achievement> getAchievements() {
		return achievements;
	}

}
