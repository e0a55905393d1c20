/*
 * Fixed set of stage layers, each bound to a PausableGroup that setGroup names after the layer and
 * sets to childrenOnly touchable. setGroup also builds a comparator that orders actors by
 * ascending Y. The switch covers every constant and sets it to null, so getComparator returns null
 * for all layers.
 */
package com.ss.render.layers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.util.Comparator;

/**
 * Pre-defined screen layers
 */

public enum StageLayer
{

    bottom("bottom", Touchable.childrenOnly),
    map("map", Touchable.childrenOnly),
    sprite("sprite", Touchable.childrenOnly),
    effect("effect", Touchable.childrenOnly),
    ui("ui", Touchable.childrenOnly),
    top("top", Touchable.childrenOnly);

    private String layerName;
    private Touchable touchable;
    private PausableGroup group;
    private Comparator<Actor> comparator;

    StageLayer(String layerName, Touchable touchable)
    {
        this.layerName = layerName;
        this.touchable = touchable;
    }

    // sprites sorted by Y position
    private void initComparator()
    {

        Comparator<Actor> comparator = new Comparator<Actor>()
        {

            @Override
            public int compare(Actor entity1, Actor entity2)
            {
                return this.compareDepth(entity1, entity2);
            }

            public int compareDepth(Actor entity1,
                                    Actor entity2) {
                // Returns -1, 1 or 0 instead of subtracting; for example, Y 10 against Y 25 gives
                // -1, putting the lower actor first.
                return entity1.getY() < entity2.getY() ? -1
                        : (entity1.getY() > entity2.getY() ? 1 : 0);
            }
        };

        // Every current constant has a case here, so the comparator built above is dropped; a
        // constant added without a case would keep the Y ordering.
        switch (this)
        {
            case bottom:
            case map:
            case sprite:
            case effect:
            case ui:
            case top:
                comparator = null;
                break;
            default:
                break;
        }

        this.comparator = comparator;
    }

    // comparator for sorting the layer's actors, or null
    public Comparator<Actor> getComparator()
    {
        return comparator;
    }

    public PausableGroup getGroup()
    {
        return group;
    }

    /**
     * Sets the PausableGroup instance for the layer, names it and sets its touchable mode.
     * Will initialize the depth sorting comparator.
     * @param group the PausableGroup instance
     */
    public void setGroup(PausableGroup group)
    {
        this.group = group;
        group.setName(this.layerName);
        group.setTouchable(this.touchable);

        // The comparator is set only here, so getComparator returns null until setGroup is called.
        initComparator();
    }

}
