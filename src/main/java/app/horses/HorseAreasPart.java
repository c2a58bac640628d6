package app.horses;

import java.util.ArrayList;

import yo.lib.gl.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsesPart;

public class HorseAreasPart extends WalkingHorsesPart {
	public HorseAreasPart(String name) {
		super(name);
		distanceScale = 1.5f;
	}

	@Override
	protected void doStart() {
		super.doStart();
		ArrayList<HorseWalkingArea> areas = new ArrayList<>();
		// Left area, horses enter only from the left edge
		HorseWalkingArea a1 = new HorseWalkingArea();
		a1.leftEntrance = true;
		a1.rightEntrance = false;
		a1.leftBorder = 0;
		// The areas span x 0–320 and 468–960, so horses never walk between 320 and 468.
		a1.rightBorder = 320;
		// Both areas share y 865, one ground line.
		a1.y = 865;
		areas.add(a1);

		// Right area, horses enter only from the right edge
		HorseWalkingArea a2 = new HorseWalkingArea();
		a2.leftEntrance = false;
		a2.rightEntrance = true;
		a2.leftBorder = 468;
		a2.rightBorder = 960;
		a2.y = 865;
		areas.add(a2);
		this.areas = areas;
	}

}
