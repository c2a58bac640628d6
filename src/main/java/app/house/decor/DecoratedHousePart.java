/*
 * Builds a decorated house drawn at distance 310. The constructor attaches chimney smoke, two
 * garlands and a clock as child parts. doAddRooms, reached through SimpleHousePart, then fills the
 * house from its room factory with attic and living rooms, their windows, and two doors in one
 * room. The two Door fields are set only there, so they stay null until rooms are added.
 */
package app.house.decor;

import rs.lib.mp.pixi.Point;

import yo.lib.gl.stage.landscape.parts.HouseSmokePart;
import yo.lib.gl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.gl.town.clock.ClockPart;
import yo.lib.gl.town.house.Door;
import yo.lib.gl.town.house.Room;
import yo.lib.gl.town.house.RoomFactory;
import yo.lib.gl.town.house.SimpleHousePart;
import yo.lib.gl.town.house.window.SimpleWindow;

public class DecoratedHousePart extends SimpleHousePart {
    /**
     * Set in doAddRooms to the door built from "door1"; it is null before that.
     */
    public Door frontDoor;
    public Door backDoor;

    /**
     * The garlands and the clock get the same 310 passed to super, and the smoke takes the house's
     * own distance.
     */
    public DecoratedHousePart(String path) {
        super(path, 310.0F);
        HouseSmokePart.add(this, 228.0F, 6.0F, this.getDistance());
        GarlandPart staticGarland = new GarlandPart("garlandStatic");
        staticGarland.setDistance(310.0F);
        staticGarland.setStyle(2);
        this.add(staticGarland);
        GarlandPart garland = new GarlandPart("garland");
        garland.setDistance(310.0F);
        garland.setStyle(4);
        // The second garland differs from the static one only in style (4 against 2) and a
        // frameFraction of 0.5.
        garland.frameFraction = 0.5F;
        this.add(garland);
        this.add(new ClockPart("clock", 310.0F));
    }

    @Override
    protected void doAddRooms() {
        // Rooms are made in name order from w1 to w16. w4 gets no window, w7 gets two (w8 and w9),
        // and w14 holds both doors instead of a window.
        RoomFactory roomFactory = this.myHouse.getRoomFactory();
        Room atticRoom = roomFactory.atticClassic("w1");
        SimpleWindow atticWindow = new SimpleWindow(atticRoom, "w2");
        atticRoom.addChild(atticWindow);
        roomFactory.atticClassic("w3");
        roomFactory.livingClassic("w4");
        Room livingRoom = roomFactory.livingClassic("w5");
        roomFactory.windowClassic(livingRoom, "w6");
        livingRoom = roomFactory.livingClassic("w7");
        roomFactory.windowClassic(livingRoom, "w8");
        roomFactory.windowClassic(livingRoom, "w9");
        livingRoom = roomFactory.livingClassic("w10");
        roomFactory.windowClassic(livingRoom, "w11");
        livingRoom = roomFactory.livingClassic("w12");
        roomFactory.windowClassic(livingRoom, "w13");
        Room doorRoom = roomFactory.livingClassic("w14");
        Door door = new Door(doorRoom, "door1");
        this.frontDoor = door;
        door.openSoundName = "door_open-02";
        door.closeSoundName = "door_close-01";
        // Enter points are given in unscaled units and multiplied by the vector scale; at a scale
        // of 0.5 the front door's point becomes (276, 515).
        door.enterScreenPoint = new Point(552.0F * this.getVectorScale(), 1030.0F * this.getVectorScale());
        door.enterRadius = 8;
        door.getController().setPivotAxis(2);
        doorRoom.addChild(door);
        door = new Door(doorRoom, "door2");
        this.backDoor = door;
        door.openSoundName = "door_open-02";
        door.closeSoundName = "door_close-01";
        // The back door sits 42 units right of the front one. It has half its enter radius (4
        // against 8) and is the only door given a maximum swing, of 120.
        door.enterScreenPoint = new Point(594.0F * this.getVectorScale(), 1030.0F * this.getVectorScale());
        door.enterRadius = 4;
        door.getController().setMaxAngle(120.0F);
        door.getController().setPivotAxis(2);
        doorRoom.addChild(door);
        Room lastRoom = roomFactory.livingClassic("w15");
        roomFactory.windowClassic(lastRoom, "w16");
    }
}
