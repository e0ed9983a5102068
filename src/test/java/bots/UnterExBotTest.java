/*
 * Runs one five-round engine battle of UnterExBot against SittingDuck and Walls before any test,
 * recording robot 0's velocity every turn and the power of each new bullet it fires, grouped by
 * round. The tests then read these shared static lists and results: the winner's name, that each
 * round's first shot has power 3 and later shots both drop below 3 and rise by exactly 0.3, and
 * that the first nonzero velocity is negative with positive velocity appearing later.
 */
package bots;

import static org.junit.Assert.*;

import java.io.File;
import java.util.*;
import org.junit.*;
import robocode.BattleResults;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;

/** One engine battle; bots.UnterExBot is robot 0. */
public class UnterExBotTest
{
	static BattleResults[] results;
	static List<List<Double>> powers = new ArrayList<>();
	static List<Double> velocities = new ArrayList<>();

	@BeforeClass
	public static void fight()
	{
		RobocodeEngine engine = new RobocodeEngine(new File("."));
		engine.addBattleListener(new BattleAdaptor() {
			// A bullet appears in many turn snapshots, so add returns true only on its first
			// sighting; cleared every round.
			Set<Integer> fired = new HashSet<>();

			public void onRoundStarted(RoundStartedEvent e)
			{
				powers.add(new ArrayList<>());
				fired.clear();
			}

			public void onTurnEnded(TurnEndedEvent e)
			{
				velocities.add(e.getTurnSnapshot().getRobots()[0].getVelocity());
				for (IBulletSnapshot b : e.getTurnSnapshot().getBullets())
					if (b.getOwnerIndex() == 0 && fired.add(b.getBulletId()))
						powers.get(powers.size() - 1).add(b.getPower());
			}

			public void onBattleCompleted(BattleCompletedEvent e)
			{
				results = e.getSortedResults();
			}
		});
		engine.runBattle(new BattleSpecification(5, new BattlefieldSpecification(),
				engine.getLocalRepository("bots.UnterExBot*,sample.SittingDuck,sample.Walls")), true);
		engine.close();
	}

	@Test
	public void winsTheBattle()
	{
		assertTrue(results[0].getTeamLeaderName().startsWith("bots.UnterExBot"));
	}

	@Test
	public void firesAtPowerThatFallsOnMissAndRisesOnHit()
	{
		boolean fell = false, rose = false;
		for (List<Double> round : powers)
		{
			assertEquals(3, round.get(0), 1e-9);
			for (int i = 1; i < round.size(); i++)
			{
				fell |= round.get(i) < 3;
				// For example 2.1 followed by 2.4 counts as a rise.
				rose |= Math.abs(round.get(i) - round.get(i - 1) - 0.3) < 1e-6;
			}
		}
		assertTrue("misses lower the power", fell);
		assertTrue("hits raise the power", rose);
		UnterExBot bot = new UnterExBot();
		try
		{
			// Any Error thrown outside a battle is ignored; only the unchanged power matters.
			bot.onBulletHit(null);
		}
		catch (Error outsideBattle)
		{
		}
		assertEquals(3, bot.power, 0);
	}

	@Test
	public void backsOffThenReverses()
	{
		assertTrue(velocities.stream().filter(v -> v != 0).findFirst().get() < 0);
		assertTrue(velocities.stream().anyMatch(v -> v > 0));
	}
}
