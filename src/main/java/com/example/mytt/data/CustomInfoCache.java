/*
 * Serializable record of a custom action. It holds an id, a name, an action code, an int array of
 * numbers, a cycle value and a delay. Fields have no initializers, so the name and array stay null
 * until they are set.
 */
package com.example.mytt.data;

import java.io.Serializable;

public class CustomInfoCache implements Serializable {
    int id;
    String NackName;
    int Action;
    int[] Numbering;
    int Cycle;
    int delay;

    public int getCycle() {
        return Cycle;
    }

    public void setCycle(int cycle) {
        Cycle = cycle;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Leaves id at 0. The array is stored by reference, so later changes by the caller to the same
     * array show through getNumbering.
     */
    public CustomInfoCache(String nackName, int action, int[] numbering, int cycle, int delay) {
        NackName = nackName;
        Action = action;
        Numbering = numbering;
        Cycle = cycle;
        this.delay = delay;
    }

    public CustomInfoCache(int id, String nackName, int action, int[] numbering, int cycle, int delay) {
        this.id = id;
        NackName = nackName;
        Action = action;
        Numbering = numbering;
        Cycle = cycle;
        this.delay = delay;
    }

    public String getNackName() {
        return NackName;
    }

    public void setNackName(String nackName) {
        NackName = nackName;
    }

    public int getAction() {
        return Action;
    }

    public void setAction(int action) {
        Action = action;
    }

    public int[] getNumbering() {
        return Numbering;
    }

    public void setNumbering(int[] numbering) {
        Numbering = numbering;
    }
}
