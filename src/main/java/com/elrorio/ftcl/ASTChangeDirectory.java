/*
 * Syntax-tree node for a change-directory statement; it carries one directory string, null until
 * setDirectory is called, and dispatches to the matching visitor overload.
 */
package com.elrorio.ftcl;

public class ASTChangeDirectory extends SimpleNode {

    public ASTChangeDirectory(int id) {
        super(id);
    }

    public ASTChangeDirectory(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    String directory;

    public String getDirectory() {
        return this.directory;
    }

    public void setDirectory(String newValue) {
        this.directory = newValue;
    }

}
