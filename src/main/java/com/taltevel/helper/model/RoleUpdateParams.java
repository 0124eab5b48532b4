/*
 * Level-update parameters. TALTEVELUpdateLevel copies all five into User, keeping balance as a
 * string.
 */
package com.taltevel.helper.model;

/**
 * 角色升级参数
 */
public class RoleUpdateParams {

    public final String roleId;
    public final String roleName;
    public final int roleLevel;
    public final int roleVip;
    public final String balance;

    public RoleUpdateParams(String roleId, String roleName, int roleLevel, int roleVip, String balance) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleVip = roleVip;
        this.balance = balance;
    }
}
