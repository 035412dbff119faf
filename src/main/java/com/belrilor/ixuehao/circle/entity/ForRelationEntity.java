package com.belrilor.ixuehao.circle.entity;

/**
 * 查询与圈子关系的一项 {id: 圈子id, phone}，与 GetCircleNexceEntity 相同
 */
public class ForRelationEntity extends GetCircleNexceEntity {
}
