/*
 * Syntax-tree node for deleting a local file, holding one file name that stays null until set and
 * sending visits to the ASTDeleteLocal visitor overload.
 */
package com.elrorio.ftcl;

public class ASTDeleteLocal extends SimpleNode {

    public ASTDeleteLocal(int id) {
        super(id);
    }

    public ASTDeleteLocal(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String file;

    public String getFile() {
        return this.file;
    }

    public void setFile(String newValue) {
        this.file = newValue;
    }
}
