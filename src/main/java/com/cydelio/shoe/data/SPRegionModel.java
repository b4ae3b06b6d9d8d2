/*
 * Region row filled column by column by SPPersonDao.query, or by Jackson from JSON. Ids are
 * strings, so a region's getId can be passed straight to SPPersonDao.queryRegionByParentID to
 * fetch its children.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 地区：省(1)、市(2)、区(3)、镇(4)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SPRegionModel implements Serializable {

    private String id;
    private String name;
    private String parentId;
    private int level;

    public String getId() {
        return AppUtils.safeGetter(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return AppUtils.safeGetter(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return AppUtils.safeGetter(parentId);
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
