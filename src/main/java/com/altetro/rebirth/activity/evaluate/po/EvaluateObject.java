/*
 * Pairs an evaluated unit's id with its display name.
 */
package com.altetro.rebirth.activity.evaluate.po;

import java.io.Serializable;

public class EvaluateObject implements Serializable{
    public String unitId;
    public String unitName;
}
