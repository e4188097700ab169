/*
 * Syntax-tree node holding one command string, null until setCommand runs; jjtAccept passes the
 * node to the visitor overload for ASTCmd.
 */
package com.elrorio.ftcl;

public class ASTCmd extends SimpleNode {

    public ASTCmd(int id) {
        super(id);
    }

    public ASTCmd(FTCLParser p, int id) {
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
