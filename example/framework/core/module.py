def loadModule():
    Module.CreateSharedComponent("core", "Core", "/", "core.py")
