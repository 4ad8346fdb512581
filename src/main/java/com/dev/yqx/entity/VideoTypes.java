/*
 * Persistent video category record mapped by org.pridetra.db annotations to the table
 * yqx_video_types: an id, a name, an icon uid and a list of sub-type maps, all null until set,
 * built through the implicit no-argument constructor.
 */
package com.dev.yqx.entity;

import java.util.List;
import java.util.Map;

import org.pridetra.db.DataEntity;
import org.pridetra.db.annotation.Column;
import org.pridetra.db.annotation.Table;

/**
 * 类描述：视频类别的实体类
 */
@Table(name="yqx_video_types")
public class VideoTypes extends DataEntity<VideoTypes> {

	private static final long serialVersionUID = 1L;
	@Column(name="typeId")
	private String typeId;
	@Column(name="typeNm")
	private String typeNm;
	@Column(name="iconUid")
	private String iconUid;
	/**
	 * Sub-types are untyped maps; the setter keeps the caller's list and the getter returns it
	 * without copying.
	 */
	@Column(name="subType")
	private List<Map<String, Object>> subType;

	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	
	public String getTypeNm() {
		return typeNm;
	}
	public void setTypeNm(String typeNm) {
		this.typeNm = typeNm;
	}
	
	public String getIconUid() {
		return iconUid;
	}
	public void setIconUid(String iconUid) {
		this.iconUid = iconUid;
	}

	public List<Map<String, Object>> getSubType() {
		return subType;
	}

	public void setSubType(List<Map<String, Object>> subType) {
		this.subType = subType;
	}

}
