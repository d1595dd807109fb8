/*
 * The five action types the SqlPatch builder accepts, as its test checks.
 */
package oracle.oplan.db.cmdtranslator.commands;

public enum CRSCommandActionType {
  SqlPatch, SqlPatchApply, SqlPatchRollback, SqlPatchSwitchback, SqlPatchRestore
}
