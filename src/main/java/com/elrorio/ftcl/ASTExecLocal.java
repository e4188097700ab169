/*
 * Syntax-tree node for a local exec statement; it keeps the command string, null until set, and
 * routes visits to the visitor's ASTExecLocal overload.
 */
package com.elrorio.ftcl;

public class ASTExecLocal extends SimpleNode {

    public ASTExecLocal(int id) {
        super(id);
    }

    public ASTExecLocal(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String command;

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String newValue) {
        this.command = newValue;
    }

}
