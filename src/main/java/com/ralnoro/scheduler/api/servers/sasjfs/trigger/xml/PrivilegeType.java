/*
 * Maps the privilege-name literals of a privilegeType element to enum constants, one constant per
 * literal. Each constant carries its literal twice: once in the XmlEnumValue annotation, which
 * JAXB uses when reading and writing XML, and once as a constructor argument, which value and
 * fromValue use. The two copies must stay identical when a constant is added or edited; otherwise
 * JAXB conversion and fromValue disagree.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "privilegeType")
@XmlEnum
public enum PrivilegeType {

    /**
     * Each constant name is its literal split before every capital letter, joined with underscores
     * and uppercased; for example, SeCreateTokenPrivilege becomes SE_CREATE_TOKEN_PRIVILEGE.
     */
    @XmlEnumValue("SeCreateTokenPrivilege")
    SE_CREATE_TOKEN_PRIVILEGE("SeCreateTokenPrivilege"),
    @XmlEnumValue("SeAssignPrimaryTokenPrivilege")
    SE_ASSIGN_PRIMARY_TOKEN_PRIVILEGE("SeAssignPrimaryTokenPrivilege"),
    @XmlEnumValue("SeLockMemoryPrivilege")
    SE_LOCK_MEMORY_PRIVILEGE("SeLockMemoryPrivilege"),
    @XmlEnumValue("SeIncreaseQuotaPrivilege")
    SE_INCREASE_QUOTA_PRIVILEGE("SeIncreaseQuotaPrivilege"),
    @XmlEnumValue("SeUnsolicitedInputPrivilege")
    SE_UNSOLICITED_INPUT_PRIVILEGE("SeUnsolicitedInputPrivilege"),
    @XmlEnumValue("SeMachineAccountPrivilege")
    SE_MACHINE_ACCOUNT_PRIVILEGE("SeMachineAccountPrivilege"),
    @XmlEnumValue("SeTcbPrivilege")
    SE_TCB_PRIVILEGE("SeTcbPrivilege"),
    @XmlEnumValue("SeSecurityPrivilege")
    SE_SECURITY_PRIVILEGE("SeSecurityPrivilege"),
    @XmlEnumValue("SeTakeOwnershipPrivilege")
    SE_TAKE_OWNERSHIP_PRIVILEGE("SeTakeOwnershipPrivilege"),
    @XmlEnumValue("SeLoadDriverPrivilege")
    SE_LOAD_DRIVER_PRIVILEGE("SeLoadDriverPrivilege"),
    @XmlEnumValue("SeSystemProfilePrivilege")
    SE_SYSTEM_PROFILE_PRIVILEGE("SeSystemProfilePrivilege"),
    /**
     * This literal spells Systemtime with a lowercase t, so its constant is
     * SE_SYSTEMTIME_PRIVILEGE, with no split between the two words.
     */
    @XmlEnumValue("SeSystemtimePrivilege")
    SE_SYSTEMTIME_PRIVILEGE("SeSystemtimePrivilege"),
    @XmlEnumValue("SeProfileSingleProcessPrivilege")
    SE_PROFILE_SINGLE_PROCESS_PRIVILEGE("SeProfileSingleProcessPrivilege"),
    @XmlEnumValue("SeIncreaseBasePriorityPrivilege")
    SE_INCREASE_BASE_PRIORITY_PRIVILEGE("SeIncreaseBasePriorityPrivilege"),
    @XmlEnumValue("SeCreatePagefilePrivilege")
    SE_CREATE_PAGEFILE_PRIVILEGE("SeCreatePagefilePrivilege"),
    @XmlEnumValue("SeCreatePermanentPrivilege")
    SE_CREATE_PERMANENT_PRIVILEGE("SeCreatePermanentPrivilege"),
    @XmlEnumValue("SeBackupPrivilege")
    SE_BACKUP_PRIVILEGE("SeBackupPrivilege"),
    @XmlEnumValue("SeRestorePrivilege")
    SE_RESTORE_PRIVILEGE("SeRestorePrivilege"),
    @XmlEnumValue("SeShutdownPrivilege")
    SE_SHUTDOWN_PRIVILEGE("SeShutdownPrivilege"),
    @XmlEnumValue("SeDebugPrivilege")
    SE_DEBUG_PRIVILEGE("SeDebugPrivilege"),
    @XmlEnumValue("SeAuditPrivilege")
    SE_AUDIT_PRIVILEGE("SeAuditPrivilege"),
    @XmlEnumValue("SeSystemEnvironmentPrivilege")
    SE_SYSTEM_ENVIRONMENT_PRIVILEGE("SeSystemEnvironmentPrivilege"),
    @XmlEnumValue("SeChangeNotifyPrivilege")
    SE_CHANGE_NOTIFY_PRIVILEGE("SeChangeNotifyPrivilege"),
    @XmlEnumValue("SeRemoteShutdownPrivilege")
    SE_REMOTE_SHUTDOWN_PRIVILEGE("SeRemoteShutdownPrivilege"),
    @XmlEnumValue("SeUndockPrivilege")
    SE_UNDOCK_PRIVILEGE("SeUndockPrivilege"),
    @XmlEnumValue("SeSyncAgentPrivilege")
    SE_SYNC_AGENT_PRIVILEGE("SeSyncAgentPrivilege"),
    @XmlEnumValue("SeEnableDelegationPrivilege")
    SE_ENABLE_DELEGATION_PRIVILEGE("SeEnableDelegationPrivilege"),
    @XmlEnumValue("SeManageVolumePrivilege")
    SE_MANAGE_VOLUME_PRIVILEGE("SeManageVolumePrivilege"),
    @XmlEnumValue("SeImpersonatePrivilege")
    SE_IMPERSONATE_PRIVILEGE("SeImpersonatePrivilege"),
    @XmlEnumValue("SeCreateGlobalPrivilege")
    SE_CREATE_GLOBAL_PRIVILEGE("SeCreateGlobalPrivilege"),
    /**
     * TrustedCredMan becomes TRUSTED_CRED_MAN, with one underscore before each capital.
     */
    @XmlEnumValue("SeTrustedCredManAccessPrivilege")
    SE_TRUSTED_CRED_MAN_ACCESS_PRIVILEGE("SeTrustedCredManAccessPrivilege"),
    @XmlEnumValue("SeRelabelPrivilege")
    SE_RELABEL_PRIVILEGE("SeRelabelPrivilege"),
    @XmlEnumValue("SeIncreaseWorkingSetPrivilege")
    SE_INCREASE_WORKING_SET_PRIVILEGE("SeIncreaseWorkingSetPrivilege"),
    @XmlEnumValue("SeTimeZonePrivilege")
    SE_TIME_ZONE_PRIVILEGE("SeTimeZonePrivilege"),
    @XmlEnumValue("SeCreateSymbolicLinkPrivilege")
    SE_CREATE_SYMBOLIC_LINK_PRIVILEGE("SeCreateSymbolicLinkPrivilege");
    /**
     * The exact literal for this constant, set once by the constructor.
     */
    private final String value;


    private PrivilegeType(String v) {
        value = v;
    }

    
    /**
     * Returns the literal; for example, SE_TCB_PRIVILEGE gives SeTcbPrivilege.
     */
    public String value() {
        return value;
    }

    
    /**
     * Scans every constant in declaration order and compares literals with case-sensitive equals.
     * "SeDebugPrivilege" returns SE_DEBUG_PRIVILEGE, but "sedebugprivilege", an unlisted name or
     * null throws IllegalArgumentException, whose message is the input.
     */
    public static PrivilegeType fromValue(String v) {
        for (PrivilegeType c: PrivilegeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
